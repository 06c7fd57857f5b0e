/*
 * Converts loosely typed values to display text and parses text back into typed values. ToString
 * renders a table as HTML and numbers, dates and colours as strings. The To* parsers read any
 * object's toString into a number, boolean, date or colour, and ToBigWrite spells amounts in
 * Chinese numerals. The table branch of ToString calls ToString again for every cell, so cell
 * values get the same per-type formatting as single values. The parsers swallow every exception
 * and return their default, and no state is kept between calls.
 */
package com.torlefen.data;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.torlefen.data.modifydata.MDDataRow;
import com.torlefen.data.modifydata.MDDataTable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTypeConv {
	@SuppressLint("SimpleDateFormat")
	public static String ToString(Object obj, String format, boolean zeroIsNull) {
		String s = "";
		if (obj == null)
			return "";
		if (obj instanceof MDDataTable) { // 绘制外部表
			StringBuilder sb = new StringBuilder();
			MDDataTable dt = (MDDataTable) obj;
			if (zeroIsNull) {
				if (format == "def")
					format = " style=\"white-space:nowrap;border-collapse:collapse;border:solid 1px #afafaf;width:100%\"";
				sb.append("<table "
						+ format
						+ "><tr style=\"font-weight:bold;text-align:center;font-family:微软雅黑;background:#eeeeee\">");
			}
			// 计算标题头
			String[] aligns = new String[dt.getColumns().Count()];
			for (int i = 0; i < dt.getColumns().Count(); i++) {
				String width = ""; // 宽度
				if (dt.getColumns().get(i).Width != 0) // 头
					width = " style=\"width:"
							+ dt.getColumns().get(i).Width + "\"";
				if (zeroIsNull)
					sb.append("<td" + width + ">"
							+ dt.getColumns().get(i).Caption + "</td>");
				// 计算对齐方式
				String align = " style=\"mso-number-format:'\\@'\"";
				switch (dt.getColumns().get(i).dataType) {
				case DATETIME:
				case TINYINT:
					align = " style=\"text-align:center;mso-number-format:'\\@';\"";
					break;
				case FLOAT:
				case INT:
				case SMALLINT:
				case BIGINT:
					align = " style=\"text-align:right\"";
					break;
				}
				aligns[i] = align;
			}
			// 计算显示值
			for (int j = 0; j < dt.getRows().Count(); j++) {
				MDDataRow r = dt.getRows().get(j);
				sb.append("<tr"
						+ ((r.CssClass != null && r.CssClass != "") ? " class='"
								+ r.CssClass + "'"
								: "")
						+ ">");
				for (int i = 0; i < dt.getColumns().Count(); i++) {
					// Every column gets a body cell, as it gets a header cell. A span of 0 marks
					// a cell covered by a neighbour's rowspan or colspan, so it is skipped.
					int row = r.getAt(i).RowSpan;
					int col = r.getAt(i).ColSpan;
					if (row == 0 || col == 0)
						continue;
					String srow = (row == 1) ? "" : (" rowspan='" + row + "'");
					String scol = (col == 1) ? "" : (" colspan='" + col + "'");
					// 样式化
					String css = dt.getColumns().get(i).CssClass;
					if (css == null)
						css = "";
					else if (css != "")
						css = " class=\"" + css + "\"";
					String fm = dt.getColumns().get(i).Format;
					if (fm == null)
						fm = "def";
					String style = "";
					if (aligns[i] != "")
						style = aligns[i];
					// When the column already has a style, the cell's own style is spliced in
					// right after the opening quote. For example, a right-aligned column with cell
					// style "color:red;" gives style="color:red;text-align:right".
					if (r.getAt(i).Style != null && r.getAt(i).Style != "") {
						if (style != "")
							style = style.replace(" style=\"",
									" style=\"" + r.getAt(i).Style);
						else
							style = " style=\"" + r.getAt(i).Style + "\"";
					}
					// Each value is formatted by a recursive call with the column's Format and
					// zeroIsNull true, so a numeric zero shows as an empty cell.
					sb.append("<td" + css + style + srow + scol
							+ ">" + DataTypeConv.ToString(r.getAt(i).getValue(), fm) + "</td>");
				}
				sb.append("</tr>");
			}
			if (zeroIsNull)
				sb.append("</table>");
			return sb.toString();
		}
		else if (obj instanceof Double) {
			// With the default pattern, 3.14159 becomes "3.14".
			if (format == "def")
				format = "0.00";
			if (zeroIsNull && DataTypeConv.ToDouble(obj) == 0.0)
				s = "";
			else {
				DecimalFormat dfmt = new DecimalFormat(format);
				s = dfmt.format(((Double) obj).doubleValue());
			}
		} else if (obj instanceof Date) {
			if (format == "def")
				format = "yyyy年MM月dd日";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			s = sdf.format(obj);
		} else if (obj instanceof Color) {
			s = ColorToHtml((Color) obj);
		} else if (obj instanceof Integer) {
			if (zeroIsNull && DataTypeConv.ToInt(obj) == 0)
				s = "";
			else {
				// A DecimalFormat with no pattern applies the default locale's grouping, so
				// 1234567 can come out as "1,234,567".
				DecimalFormat ci = new DecimalFormat();
				s = ci.format(((Integer) obj).intValue());
			}
		} else if (obj instanceof Short) {
			if (zeroIsNull && DataTypeConv.ToInt16(obj) == 0)
				s = "";
			else {
				s = String.valueOf(obj);
			}
		} else if (obj instanceof Long) {
			if (zeroIsNull && DataTypeConv.ToInt64(obj) == 0)
				s = "";
			else {
				s = String.valueOf(obj);
			}
		} else if (obj != null) {
			s = obj.toString();
		}
		return s;
	}

	public static String ToString(Object obj, String format) {
		return ToString(obj, format, true);
	}

	public static String ToString(Object obj) {
		return ToString(obj, "def", true);
	}

	public static float ToFloat(Object obj) {
		return ToFloat(obj, 0);
	}

	/**
	 * Parses obj.toString(). A null obj or an unparseable string returns def unchanged, and the
	 * other numeric parsers below behave the same way.
	 */
	public static float ToFloat(Object obj, float def) {
		try {
			if (obj != null)
				def = Float.parseFloat(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static double ToDouble(Object obj) {
		return ToDouble(obj, 0);
	}

	public static double ToDouble(Object obj, double def) {
		try {
			if (obj != null)
				def = Double.parseDouble(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static long ToUInt64(Object obj) {
		return ToUInt64(obj, 0);
	}

	/**
	 * Parsed as a signed long, so the accepted range is the same as ToInt64.
	 */
	public static long ToUInt64(Object obj, long def) {
		try {
			if (obj != null)
				def = Long.parseLong(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static long ToInt64(Object obj) {
		return ToInt64(obj, 0);
	}

	public static long ToInt64(Object obj, long def) {
		try {
			if (obj != null)
				def = Long.parseLong(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static int ToInt(Object obj) {
		return ToInt(obj, 0);
	}

	/**
	 * For example, "3.5" fails Integer.parseInt, so the result is def, not 3.
	 */
	public static int ToInt(Object obj, int def) {
		try {
			if (obj != null)
				def = Integer.parseInt(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static short ToInt16(Object obj) {
		return ToInt16(obj, (short) 0);
	}

	public static short ToInt16(Object obj, short def) {
		try {
			if (obj != null)
				def = Short.parseShort(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static byte ToByte(Object obj) {
		return ToByte(obj, (byte) 0);
	}

	public static byte ToByte(Object obj, byte def) {
		try {
			if (obj != null)
				def = Byte.parseByte(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static Boolean ToBoolean(Object obj) {
		return ToBoolean(obj, false);
	}

	/**
	 * Boolean.parseBoolean never throws and returns true only for "true" in any letter case. So
	 * def is returned only for a null obj, and "yes" gives false.
	 */
	public static Boolean ToBoolean(Object obj, Boolean def) {
		try {
			if (obj != null)
				def = Boolean.parseBoolean(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	public static Date ToDateTime(Object obj) {
		// When the input can't be read, the default is the current time.
		return ToDateTime(obj, new Date());
	}

	public static Date ToDateTime(Object obj, Date def) {
		if (obj != null) {
			try {
				if (obj instanceof Date)
					def = (Date) obj;
				else if (obj instanceof Calendar)
					def = ((Calendar) obj).getTime();
				else {
					String d = obj.toString();
					// 年-月-日 时:分[:秒]，或 月/日/年 时:分[:秒]
					String reg = "^(\\d{1,4})[/\\-年](\\d{1,2})[/\\-月](\\d{1,4})日? (\\d{1,2})[:时](\\d{1,2})([:分]\\d{1,2})?";
					Pattern p = Pattern.compile(reg);
					Matcher m = p.matcher(d);
					// matches() needs the whole string to fit the pattern. A date with no hour and
					// minute, or any text after the seconds, therefore leaves def unchanged.
					if (m.matches()) {
						int year = Integer.parseInt(m.group(1));
						int month = Integer.parseInt(m.group(2));
						int day = Integer.parseInt(m.group(3));
						int hour = Integer.parseInt(m.group(4));
						int minute = Integer.parseInt(m.group(5));
						String sec = m.group(6);
						// Group 6 includes its separator character, which is stripped before
						// parsing.
						int second = sec == null ? 0 : ToInt(sec.substring(1));
						// A third field above 31 can't be a day, so the input is read as
						// month/day/year: the third field is the year, group 1 the month and group
						// 2 the day. Calendar months are zero-based, hence the minus one in both
						// branches.
						if (day > 31)
							def = (new GregorianCalendar(day, year - 1,
									month, hour, minute, second)).getTime();
						else
							def = (new GregorianCalendar(year, month - 1, day,
									hour, minute, second)).getTime();
					}
				}
			} catch (Exception e) {
			}
		}
		return def;
	}

	public static int ToColor(Object obj) {
		return ToColor(obj, 0);
	}

	public static int ToColor(Object obj, int def) {
		try {
			// A null obj throws inside the try, so it also returns def.
			def = Color.parseColor(obj.toString());
		} catch (Exception e) {
		}
		return def;
	}

	// 金额大写
	protected static String ToBigWrite(double money) {
		String bigwrite = "";
		String ZF = "";
		// The sign is taken from the decimal text, so negative zero also sets 负. A zero value
		// still returns "零元整" without it.
		if (String.valueOf(money).indexOf("-") != -1) {
			money = -money;
			ZF = "负";
		}
		// The amount is rounded to whole fen, and the digits are read from the right. i is the
		// position: 0 fen, 1 jiao, 2 yuan, then tens, hundreds and thousands repeat. 元, 万 and 亿
		// are prefixed at positions 2, 6 and 10 even when that digit is zero.
		long val = Math.round(100 * money);
		int i = 0;
		boolean zero = true;
		if (val != 0) {
			boolean bz = true;
			for (; val > 0; val /= 10) {
				int v = (int) (val % 10);
				if (i == 2)
					bigwrite = "元" + bigwrite;
				else if (i == 6)
					bigwrite = "万" + bigwrite;
				else if (i == 10)
					bigwrite = "亿" + bigwrite;
				if (v != 0) {
					switch (i) {
					case 0:
						bigwrite = "分" + bigwrite;
						bz = false;
						break;
					case 1:
						bigwrite = "角" + bigwrite;
						bz = false;
						break;
					case 3:
					case 7:
					case 11:
						bigwrite = "拾" + bigwrite;
						break;
					case 4:
					case 8:
					case 12:
						bigwrite = "佰" + bigwrite;
						break;
					case 5:
					case 9:
					case 13:
						bigwrite = "仟" + bigwrite;
						break;
					}
					zero = false;
				} else if ((!zero) && (i != 0) && (i != 2) && (i != 6)
						&& (i != 10)) {
					bigwrite = "零" + bigwrite;
					zero = true;
				}
				switch (v) {
				case 1:
					bigwrite = "壹" + bigwrite;
					break;
				case 2:
					bigwrite = "贰" + bigwrite;
					break;
				case 3:
					bigwrite = "叁" + bigwrite;
					break;
				case 4:
					bigwrite = "肆" + bigwrite;
					break;
				case 5:
					bigwrite = "伍" + bigwrite;
					break;
				case 6:
					bigwrite = "陆" + bigwrite;
					break;
				case 7:
					bigwrite = "柒" + bigwrite;
					break;
				case 8:
					bigwrite = "捌" + bigwrite;
					break;
				case 9:
					bigwrite = "玖" + bigwrite;
					break;
				}
				i++;
			}
			return ZF + bigwrite + (bz ? "整" : "");
		} else
			return "零元整";
	}

	// 整数大写
	protected static String ToBigWrite(int number) {
		String bigwrite = "";
		String ZF = "";
		if (String.valueOf(number).indexOf("-") != -1) {
			number = -number;
			ZF = "负";
		}
		long val = number;
		int i = 0;
		boolean zero = true;
		if (val == 0) { // 特殊处理
			return "零";
		} else {
			for (; val > 0; val /= 10) {
				int v = (int) (val % 10);
				if (i == 4)
					bigwrite = "万" + bigwrite;
				else if (i == 8)
					bigwrite = "亿" + bigwrite;
				if (v != 0) {
					switch (i) {
					case 1:
					case 5:
					case 9:
						bigwrite = "十" + bigwrite;
						break;
					case 2:
					case 6:
					case 10:
						bigwrite = "百" + bigwrite;
						break;
					case 3:
					case 7:
					case 11:
						bigwrite = "千" + bigwrite;
						break;
					}
					zero = false;
				} else if ((!zero) && (i != 0) && (i != 4) && (i != 8)) {
					bigwrite = "零" + bigwrite;
					zero = true;
				}
				switch (v) {
				case 1:
					bigwrite = "一" + bigwrite;
					break;
				case 2:
					bigwrite = "二" + bigwrite;
					break;
				case 3:
					bigwrite = "三" + bigwrite;
					break;
				case 4:
					bigwrite = "四" + bigwrite;
					break;
				case 5:
					bigwrite = "五" + bigwrite;
					break;
				case 6:
					bigwrite = "六" + bigwrite;
					break;
				case 7:
					bigwrite = "七" + bigwrite;
					break;
				case 8:
					bigwrite = "八" + bigwrite;
					break;
				case 9:
					bigwrite = "九" + bigwrite;
					break;
				}
				i++;
			}
			return ZF + bigwrite;
		}
	}

	public static String ColorToHtml(Color color) {
		String R, B, G;
		// Alpha is dropped, and each channel is padded to two hex digits and emitted in R, G, B
		// order. For example, red 255, green 8, blue 0 gives "#ff0800".
		R = Integer.toHexString(Color.red(color.toArgb()));
		R = R.length() < 2 ? ('0' + R) : R;
		B = Integer.toHexString(Color.blue(color.toArgb()));
		B = B.length() < 2 ? ('0' + B) : B;
		G = Integer.toHexString(Color.green(color.toArgb()));
		G = G.length() < 2 ? ('0' + G) : G;
		return '#' + R + G + B;
	}

	public static int HtmlToColor(String html) {
		// Everything after the first character is parsed as hex. For example, "#ff0000" yields
		// 0xFF0000, with the alpha bits zero.
		return Integer.parseInt(html.substring(1), 16);
	}

	// [天,小时,分钟,秒] [年,月,日,时,分,秒]
	public enum DatePart {
		Year, Month, Day, Hour, Minute, Second
	}

	public static long DateDiff(DatePart datepart, Date startdate, Date enddate) {
		long l;
		long dd = (enddate.getTime() - startdate.getTime());
		switch (datepart) {
		case Year:
			// Year and Month compare Date's local calendar fields only, so a December to the
			// following January counts as 1 month, whatever the time between them.
			l = enddate.getYear() - startdate.getYear();
			break;
		case Month:
			l = (enddate.getYear() - startdate.getYear()) * 12
					+ (enddate.getMonth() - startdate.getMonth());
			break;
		case Day:
			// 八小时时间差
			l = (enddate.getTime() + (long) 1000 * 60 * 60 * 8) / ((long) 1000
					* 60 * 60 * 24) - (startdate.getTime() + (long) 1000 * 60 * 60 * 8)
					/ ((long) 1000 * 60 * 60 * 24);
			break;
		case Hour:
			// Hour, Minute and Second divide the millisecond gap and truncate toward zero, so 90
			// minutes gives 1 hour.
			l = dd / (60 * 60 * 1000);
			break;
		case Minute:
			l = dd / (60 * 1000);
			break;
		case Second:
			l = dd / 1000;
			break;
		default:
			l = -1;
		}
		return l;
	}

	public static Bitmap base64ToBitmap(String base64Data) {
		// BitmapFactory returns null when the decoded bytes are not an image it can read.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// 判断是否是数字
	public static boolean IsNumeric(String str) {
		// The "*" also matches an empty string, so "" counts as numeric. Signs and decimal points
		// do not match, so "-1" and "1.5" give false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
}
