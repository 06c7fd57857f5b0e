/*
 * Binds rows for rating staff: each row's SJson is a rating record, and the person's name, note
 * and photo are looked up in _jbrJson by "经办人ID". Each row view keeps its own score in its tag.
 * Star taps change that tag through setGrade, which walks up from the star to the tagged row. A
 * row whose stored score is above zero is read-only. Any other row lets the user pick a score and
 * submit it through MassService.SubmitJudge with the comment text.
 */
package com.torlefen.neighbour;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.service.MassService;
import com.torlefen.ui.SJsonAdapter;

class JudgeAdapter extends SJsonAdapter {
    /**
     * Service used for submissions; _parseID and _code are passed through unchanged on each
     * SubmitJudge call.
     */
    MassService _ms = null;
    int _parseID = 0;
    int _grade = 0;
    String _code = "";
    /**
     * Array of staff records, each matched to a row by its "ID".
     */
    public SJson _jbrJson;

    public JudgeAdapter(SJson jbrJson, MassService massService, int parseID, String code) {
        super();
        _jbrJson = jbrJson;
        _ms = massService;
        _parseID = parseID;
        _code = code;
    }

    @Override
    protected String defaultColumn(int position) {
        // Names the record-key column, the same value that is later put on the submit button as
        // its id.
        return "经办人产权情况ID";
    }

    @Override
    protected int getInflateID(int position, SJson r) {
        return R.layout.list_gzrypj;
    }

    @Override
    protected void FillContent(int position, View view, ViewGroup parent, SJson r) {
        // Scans the whole staff array for each row. If several records share the ID, the last one
        // wins. If none match, name, note and photo are not set by this call.
        String jbrID = r.NameAt("经办人ID").toString();
        for (int i = 0; i < _jbrJson.ArrayLength(); i++) {
            SJson sub = _jbrJson.get(i);
            if (sub.NameAt("ID").toString().equals(jbrID)) {
                ((TextView) view.findViewById(R.id.list_xm)).setText(sub.NameAt("姓名").toString());
                ((TextView) view.findViewById(R.id.list_dw)).setText(sub.NameAt("备注").toString());
                ImageView iv = (ImageView) view.findViewById(R.id.list_ryzp);
                // The photo is stored as base64 text and decoded into a bitmap each time the row
                // is bound.
                iv.setImageBitmap(DataTypeConv.base64ToBitmap(sub.NameAt("身份证照片").toString()));
            }
        }
        ((TextView) view.findViewById(R.id.list_pj)).setText(r.NameAt("评论").toString());

        // _grade is one field shared by all rows. It holds the score of the row bound most
        // recently, until setGrade overwrites it; each row keeps its own score in its tag.
        _grade = DataTypeConv.ToInt(r.NameAt("分值").toString());
        // This tag marks the row root: setGrade stops at the first ancestor with a tag, and submit
        // reads the score from it.
        view.setTag(Integer.valueOf(_grade));

        // A stored 0 is drawn as five stars. Stars 2 to 5 get star_2 up to the score and star_1
        // above it: score 3 gives 2 and 3 star_2, 4 and 5 star_1. Star 1 is never redrawn here.
        int grade = _grade == 0 ? 5 : _grade;
        ((ImageButton) view.findViewById(R.id.list_start2)).setImageResource(grade < 2 ? R.drawable.star_1 : R.drawable.star_2);
        ((ImageButton) view.findViewById(R.id.list_start3)).setImageResource(grade < 3 ? R.drawable.star_1 : R.drawable.star_2);
        ((ImageButton) view.findViewById(R.id.list_start4)).setImageResource(grade < 4 ? R.drawable.star_1 : R.drawable.star_2);
        ((ImageButton) view.findViewById(R.id.list_start5)).setImageResource(grade < 5 ? R.drawable.star_1 : R.drawable.star_2);

        Button submit = (Button) view.findViewById(R.id.submit);
        // A positive stored score means this row was rated already, so it can no longer be edited.
        boolean readonly = _grade > 0;
        if (readonly) {
            ((EditText) view.findViewById(R.id.list_pj)).setEnabled(false);
            submit.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would keep the button's space, so its height is also set to 0 to
            // collapse it.
            submit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } else {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // list_start5 and any other id fall to the default, score 5.
                    switch (v.getId()) {
                        case R.id.list_start1:
                            setGrade(v, 1);
                            break;
                        case R.id.list_start2:
                            setGrade(v, 2);
                            break;
                        case R.id.list_start3:
                            setGrade(v, 3);
                            break;
                        case R.id.list_start4:
                            setGrade(v, 4);
                            break;
                        default:
                            setGrade(v, 5);
                            break;
                    }
                }
            };
            ((ImageButton) view.findViewById(R.id.list_start1)).setOnClickListener(onClickListener);
            ((ImageButton) view.findViewById(R.id.list_start2)).setOnClickListener(onClickListener);
            ((ImageButton) view.findViewById(R.id.list_start3)).setOnClickListener(onClickListener);
            ((ImageButton) view.findViewById(R.id.list_start4)).setOnClickListener(onClickListener);
            ((ImageButton) view.findViewById(R.id.list_start5)).setOnClickListener(onClickListener);
            // After the first bind the button's id is replaced below, so findViewById(R.id.submit)
            // on a reused view can return null and this block is skipped.
            if (submit != null) {
                // The record key rides on the button as its id, so the click handler gets it back
                // with getId: key 57 is sent to SubmitJudge as 57.
                submit.setId(DataTypeConv.ToInt(r.NameAt("经办人产权情况ID").toString()));
                submit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button's direct parent must hold both the list_pj field and the
                        // score tag, since both are read from it.
                        ViewParent p = v.getParent();
                        if (p instanceof View) {
                            EditText et = ((EditText) ((View) p).findViewById(R.id.list_pj));
                            // Sends the score in this row's tag. Afterwards the row is locked
                            // locally the same way as a read-only row.
                            _ms.SubmitJudge(_parseID, v.getId(), _code, (Integer) ((View) p).getTag(), et.getText().toString());
                            et.setEnabled(false);
                            v.setVisibility(View.INVISIBLE);
                            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                        }
                    }
                });
            }
        }
    }

    /**
     * Walks parent by parent from the tapped star to the first ancestor that carries a tag, which
     * FillContent set on the row root. It gives up when a parent is not a View. The row is updated
     * only if that ancestor is a LinearLayout: its tag and _grade take the new score, and the
     * stars are redrawn. For example, tapping list_start4 stores 4 and turns stars 2 to 4 into
     * star_2 and star 5 into star_1.
     */
    void setGrade(View v, int grade) {
        View view = v;
        while (view != null) {
            ViewParent p = view.getParent();
            if (p instanceof View) {
                view = (View) p;
                Object tag = view.getTag();
                if (tag != null) {
                    break;
                }
            } else {
                view = null;
            }
        }
        if (view != null && view instanceof LinearLayout) {
            view.setTag(Integer.valueOf(grade));
            _grade = grade;
            grade = grade == 0 ? 5 : grade;
            ((ImageButton) view.findViewById(R.id.list_start2)).setImageResource(grade < 2 ? R.drawable.star_1 : R.drawable.star_2);
            ((ImageButton) view.findViewById(R.id.list_start3)).setImageResource(grade < 3 ? R.drawable.star_1 : R.drawable.star_2);
            ((ImageButton) view.findViewById(R.id.list_start4)).setImageResource(grade < 4 ? R.drawable.star_1 : R.drawable.star_2);
            ((ImageButton) view.findViewById(R.id.list_start5)).setImageResource(grade < 5 ? R.drawable.star_1 : R.drawable.star_2);
        }
    }
}
