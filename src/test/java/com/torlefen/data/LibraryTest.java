/*
 * Exercises the data library on inputs built in code: SJson parsing and writing, MDDataTable
 * reading and writing server JSON, copying, comparing and applying change XML, merging cells into
 * HTML, DataTypeConv's conversions, SailingImage, SValue and CppDataOutputStream's byte layout,
 * with Robolectric supplying Android classes such as Color.
 */
package com.torlefen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.torlefen.base.CppDataOutputStream;
import com.torlefen.data.modifydata.AlignType;
import com.torlefen.data.modifydata.DataType;
import com.torlefen.data.modifydata.MDDataColumn;
import com.torlefen.data.modifydata.MDDataRow;
import com.torlefen.data.modifydata.MDDataTable;
import com.torlefen.data.modifydata.MDValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The data library and CppDataOutputStream, on input made here. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A table of ID (INT) and 名称 (STRING) keyed by ID, one row per name. */
    static MDDataTable table(String... names) {
        // IDs count from 1 and only OldValue is set, so table("甲", "乙") has IDs 1 and 2 and its
        // rows read as unchanged.
        MDDataTable t = new MDDataTable();
        t.getColumns().Add("ID", "", DataType.INT);
        t.getColumns().Add("名称", "", DataType.STRING);
        t.DefaultColumn = "ID";
        for (int i = 0; i < names.length; i++) {
            MDDataRow r = t.NewRow();
            r.getAt(0).setOldValue(i + 1);
            r.getAt(1).setOldValue(names[i]);
            t.getRows().Add(r);
        }
        return t;
    }

    @Test
    public void sjsonParsesAndWritesBack() {
        SJson json = new SJson();
        // The input mixes double and single quotes, a nested array and an escaped quote inside a
        // value.
        assertTrue(json.Parse("[{\"名称\":\"张三\",\"项目列表\":[{\"ID\":\"3\"}]},{'名称':'李\\\"四'}]"));
        assertEquals(2, json.ArrayLength());
        // get indexes an array and NameAt looks up a key; values come back as text even where they
        // look numeric.
        assertEquals("3", json.get(0).NameAt("项目列表").get(0).NameAt("ID").toString());
        assertEquals("李\"四", json.get(1).NameAt("名称").toString());

        SJson copy = new SJson();
        assertTrue(copy.Parse(json.toString()));
        assertEquals("李\"四", copy.get(1).NameAt("名称").toString());
        assertTrue(json.get(0).Add("新", "值"));
        assertFalse(json.get(0).Add("新", "另一个"));
        assertTrue(json.get(0).Add("空", new SJson(SJson.JsonType.Normal)));
        assertTrue(copy.Parse(json.toString()));
        assertEquals(SJson.JsonType.Normal, copy.get(0).NameAt("空").type());
    }

    @Test
    public void sjsonRefusesWhatItCannotRead() {
        SJson json = new SJson();
        // A bare number is refused and leaves an error message; so is an array of plain strings.
        assertFalse(json.Parse("{\"ID\":12}"));
        assertFalse(json.getErrorMessage().isEmpty());
        assertFalse(new SJson().Parse("[\"a\"]"));
    }

    @Test
    public void tableFromServerJsonAndToJson() {
        SJson json = new SJson();
        // The server's shape: 列定义 lists columns by Caption and DataType name, 数据 holds rows whose
        // cells carry DataType, OldValue and NewValue.
        json.Parse("{\"列定义\":[{\"Caption\":\"ID\",\"DataType\":\"INT\"},{\"Caption\":\"发布日期\",\"DataType\":\"DATETIME\"}],"
                + "\"数据\":[{\"ID\":{\"DataType\":\"INT\",\"OldValue\":\"7\",\"NewValue\":\"7\"},"
                + "\"发布日期\":{\"DataType\":\"DATETIME\",\"OldValue\":\"2024-03-05 14:07:09\",\"NewValue\":\"2024-03-05 14:07:09\"}}]}");
        MDDataTable t = new MDDataTable();
        assertTrue(t.ParseFromJson(json));
        // INT text comes back as an Integer and DATETIME text as a Date in the default time zone;
        // GregorianCalendar counts months from zero.
        assertEquals(7, t.getRows().get(0).getAt("ID").getValue());
        assertEquals(new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime(), t.getRows().get(0).getAt("发布日期").getValue());
        assertFalse(t.IsChanged());
        assertFalse(new MDDataTable().ParseFromJson(new SJson()));

        // ToJson writes DataType as a number, 3 for INT and 1 for STRING, while ParseFromJson
        // above also read names.
        assertEquals("{\"列定义\":[{\"Caption\":\"ID\",\"DataType\":\"3\"},{\"Caption\":\"名称\",\"DataType\":\"1\"}],"
                + "\"数据\":[{\"ID\":{\"DataType\":\"3\",\"OldValue\":\"1\",\"NewValue\":\"1\"},"
                + "\"名称\":{\"DataType\":\"1\",\"OldValue\":\"甲\",\"NewValue\":\"甲\"}}]}", table("甲").ToJson());

        // A changed cell, a column alignment and a column with no DataType must all survive a
        // write and reparse.
        t.getRows().get(0).getAt("发布日期").setNewValue(new GregorianCalendar(2025, 0, 2, 3, 4, 5).getTime());
        t.getColumns().get(0).Align = AlignType.CENTER;
        MDDataColumn remark = new MDDataColumn(); // no DataType, as ToJson leaves it out for ALL
        remark.Caption = "备注";
        t.AddColumn(remark);
        json = new SJson();
        assertTrue(json.Parse(t.ToJson()));
        MDDataTable back = new MDDataTable();
        assertTrue(back.ParseFromJson(json));
        assertEquals(t.ToJson(), back.ToJson());
        assertEquals(AlignType.CENTER, back.getColumns().get(0).Align);
        assertEquals(DataType.INT, back.getColumns().get(0).dataType);
        assertEquals(new GregorianCalendar(2025, 0, 2, 3, 4, 5).getTime(), back.getRows().get(0).getAt("发布日期").getValue());
        assertEquals(remark.hashCode(), back.getColumns().get(2).hashCode());

        // A TABLE-typed value holds a whole table and writes it as nested JSON that parses back,
        // quote included.
        MDValue nested = new MDValue(DataType.TABLE);
        nested.setOldValue(table("李\"四"));
        json = new SJson();
        assertTrue(json.Parse(nested.ToJson()));
        MDValue nestedBack = new MDValue(DataType.TABLE);
        assertTrue(nestedBack.ParseFromJson(json));
        assertEquals("李\"四", ((MDDataTable) nestedBack.getOldValue()).getRows().get(0).getAt("名称").getValue());
    }

    @Test
    public void tableCopiesCompareAndCheckTheirColumns() {
        MDDataTable t = table("甲", "乙");
        assertEquals(2, t.Clone().MaxID());
        assertTrue(t.equals(t.Clone()));
        assertFalse(t.equals(table("甲")));
        assertFalse(table("甲").equals(t));

        SJson json = new SJson();
        // Two columns share the caption A; CheckColumn reports that caption with one repeat,
        // ending in an HTML line break.
        json.Parse("{\"列定义\":[{\"Caption\":\"A\",\"SqlArgument\":\"a\"},{\"Caption\":\"A\",\"SqlArgument\":\"b\"}],\"数据\":[]}");
        MDDataTable parsed = new MDDataTable();
        parsed.ParseFromJson(json);
        assertEquals("名称:A 重复了1次<br/>", parsed.CheckColumn());
    }

    @Test
    public void modifyDataXmlAppliesBackToACopy() {
        MDDataTable t = table("旧", "乙");
        // The copy is taken before any change, so it still holds the old values when the change
        // XML is applied to it.
        MDDataTable copy = new MDDataTable(t);
        assertEquals("", t.ModifyDataXML());
        t.getRows().get(0).getAt("名称").setNewValue("O'Brien & <Co>");
        String xml = t.ModifyDataXML();
        // One data element per changed cell: defaultcolumn holds the row's ID, and quote,
        // ampersand and angle brackets in values become XML entities.
        assertEquals("<data defaultcolumn='1' caption='名称' datatype='String' oldvalue='旧' newvalue='O&apos;Brien &amp; &lt;Co&gt;' />", xml);

        // A defaultcolumn that matches a row updates it; 9 matches none, so a row with ID 9 is
        // added, giving three rows and MaxID 9.
        copy.SetModifyDataByXML(xml + "<data defaultcolumn='9' caption='名称' datatype='String' oldvalue='' newvalue='新行' />");
        assertEquals("O'Brien & <Co>", copy.getRows().get(0).getAt("名称").getValue());
        assertEquals("乙", copy.getRows().get(1).getAt("名称").getValue());
        assertEquals(3, copy.getRows().Count());
        assertEquals(9, copy.getRows().get(2).getAt("ID").getValue());
        assertEquals(9, copy.MaxID());

        MDDataTable dates = new MDDataTable();
        dates.getColumns().Add("ID", "", DataType.INT);
        // A caption with angle brackets and a DATETIME cell set from text test escaping and date
        // formatting on the way through XML.
        dates.getColumns().Add("签约<日期>", "", DataType.DATETIME);
        dates.DefaultColumn = "ID";
        MDDataRow r = dates.NewRow();
        r.getAt(0).setOldValue(1234);
        r.getAt(1).setOldValue("2024-03-05 14:07:09");
        dates.getRows().Add(r);
        MDDataTable datesCopy = new MDDataTable(dates);
        Date signed = new GregorianCalendar(2024, 5, 1, 9, 30).getTime();
        r.getAt(1).setNewValue(signed);
        // ID 1234 matches the one row, so no row is added and the cell takes the new Date.
        assertTrue(datesCopy.SetModifyDataByXML(dates.ModifyDataXML()));
        assertEquals(1, datesCopy.getRows().Count());
        assertEquals(signed, datesCopy.getRows().get(0).getAt(1).getValue());
    }

    @Test
    public void autoFormatSpansAndHtmlTable() {
        MDDataTable t = new MDDataTable();
        t.getColumns().Add("A", "", DataType.STRING);
        t.getColumns().Add("B", "", DataType.STRING);
        // Column A reads x, x, z and the third row reads z, z, giving one vertical and one
        // horizontal merge; a cell covered by another's span gets 0.
        String[][] cells = { { "x", "x" }, { "x", "y" }, { "z", "z" } };
        for (String[] cell : cells) {
            MDDataRow r = t.NewRow();
            r.getAt(0).setOldValue(cell[0]);
            r.getAt(1).setOldValue(cell[1]);
            t.getRows().Add(r);
        }
        t.getColumns().get(1).Width = 40;
        t.AutoFormat(3);
        assertEquals(2, (int) t.getRows().get(0).getAt(0).RowSpan);
        assertEquals(0, (int) t.getRows().get(1).getAt(0).RowSpan);
        assertEquals(1, (int) t.getRows().get(0).getAt(0).ColSpan); // row spans differ: no merge
        assertEquals(2, (int) t.getRows().get(2).getAt(0).ColSpan);
        assertEquals(0, (int) t.getRows().get(2).getAt(1).ColSpan);

        String style = " style=\"mso-number-format:'\\@'\"";
        // Header cells carry the column Width as a style; data cells carry the number-format style
        // and their span, and cells with a span of 0 are left out.
        String html = DataTypeConv.ToString(t);
        assertTrue(html, html.startsWith("<table  style=\"white-space:nowrap;"));
        assertTrue(html, html.contains("<td>A</td><td style=\"width:40\">B</td>"));
        assertTrue(html, html.endsWith("<tr><td" + style + " rowspan='2'>x</td><td" + style + ">x</td></tr>"
                + "<tr><td" + style + ">y</td></tr><tr><td" + style + " colspan='2'>z</td></tr></table>"));
        assertFalse(DataTypeConv.ToString(t, "def", false).contains("<table"));
    }

    @Test
    public void conversions() {
        Calendar c = Calendar.getInstance();
        // Text in year-month-day hour:minute:second form parses to the same fields in the default
        // time zone.
        c.setTime(DataTypeConv.ToDateTime("2024-03-05 14:07:09"));
        assertEquals(Arrays.asList(2024, 2, 5, 14, 7, 9), Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        assertEquals(new GregorianCalendar(2023, 11, 25, 10, 30).getTime(), DataTypeConv.ToDateTime("12/25/2023 10:30"));
        Date def = new Date(0);
        assertEquals(def, DataTypeConv.ToDateTime("昨天", def));

        Date a = new GregorianCalendar(2024, 0, 30, 12, 0).getTime();
        Date b = new GregorianCalendar(2024, 1, 2, 12, 0).getTime();
        // Day counts are signed: reversing the dates gives -3.
        assertEquals(3, DataTypeConv.DateDiff(DataTypeConv.DatePart.Day, a, b));
        assertEquals(-3, DataTypeConv.DateDiff(DataTypeConv.DatePart.Day, b, a));
        // Month counts the change of calendar month, so three days across a month end give 1.
        assertEquals(1, DataTypeConv.DateDiff(DataTypeConv.DatePart.Month, a, b));
        assertEquals(72, DataTypeConv.DateDiff(DataTypeConv.DatePart.Hour, a, b));
        Calendar beijing = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        beijing.set(2024, 2, 5, 23, 30);
        Date lateEvening = beijing.getTime();
        beijing.set(2024, 2, 6, 0, 30);
        // Half past eleven at night to half past midnight in GMT+8 is one hour yet counts as one
        // day.
        assertEquals(1, DataTypeConv.DateDiff(DataTypeConv.DatePart.Day, lateEvening, beijing.getTime()));

        // The double overload writes financial numerals with 元, 角 and 整, one 零 for the empty
        // hundreds, 负 for negatives and 零元整 for zero; the int overload uses ordinary numerals
        // without a unit.
        assertEquals("壹仟零贰拾肆元伍角", DataTypeConv.ToBigWrite(1024.5));
        assertEquals("负壹拾万元整", DataTypeConv.ToBigWrite(-100000.0));
        assertEquals("零元整", DataTypeConv.ToBigWrite(0.0));
        assertEquals("一千零五", DataTypeConv.ToBigWrite(1005));

        assertEquals(5, DataTypeConv.ToInt("五", 5));
        // Doubles print with two decimals and zero as an empty string; ints get thousands
        // separators.
        assertEquals("33.33", DataTypeConv.ToString(100.0 / 3));
        assertEquals("", DataTypeConv.ToString(0.0));
        assertEquals("1,234", DataTypeConv.ToString(1234));

        String html = DataTypeConv.ColorToHtml(Color.valueOf(0xFF12A4F0));
        // Colours become lowercase #rrggbb without alpha, and HtmlToColor returns the RGB part
        // alone.
        assertEquals("#12a4f0", html);
        assertEquals(0x12A4F0, DataTypeConv.HtmlToColor(html));
        assertNotEquals(html, DataTypeConv.ColorToHtml(Color.valueOf(Color.RED)));
    }

    @Test
    public void sailingImageAndSValue() {
        SailingImage image = new SailingImage();
        // Comma-separated path, URL, 32-digit hex md5 and length; fileName drops the Windows
        // folder and ext takes what follows the dot.
        assertTrue(image.parse("C:\\照片\\a.png,download.axd?md5=0123456789abcdef0123456789abcdef,0123456789abcdef0123456789abcdef,120"));
        assertEquals("a.png", image.fileName());
        assertEquals("png", image.ext());
        assertEquals(120, image.length);
        assertFalse(new SailingImage().parse("a.png,url,short"));

        SValue v = new SValue();
        // IsChanged compares OldValue with NewValue, and getValue returns NewValue, null until it
        // is set.
        assertFalse(v.IsChanged());
        v.OldValue = "a";
        assertTrue(v.IsChanged());
        assertEquals(null, v.getValue());
        v.NewValue = "a";
        assertFalse(v.IsChanged());
        v.NewValue = "b";
        assertEquals("b", v.getValue());
    }

    @Test
    public void cppStreamWritesLittleEndianIntsAndCountedStrings() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CppDataOutputStream out = new CppDataOutputStream(bytes);
        // Ints are written low byte first: 0x12345678 gives 78 56 34 12 and -2 gives fe ff ff ff.
        out.writeCppInt(0x12345678);
        out.writeCppInt(-2);
        // Each string starts with a four-byte count, so the empty string writes just four zero
        // bytes.
        out.writeCppString("中a");
        out.writeCppString("");
        assertEquals("78563412feffffff020000002d4e610000000000", hex(bytes.toByteArray()));
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // A Byte formatted with %x prints as unsigned eight bits, so -2 shows as fe.
        for (byte b : bytes)
            s.append(String.format("%02x", b));
        return s.toString();
    }
}
