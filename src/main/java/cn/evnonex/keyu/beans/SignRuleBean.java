package cn.evnonex.keyu.beans;

/**
 * The daily sign-in rule: its text, the points of days 1 to 6 and of day 7.
 */
public class SignRuleBean {
    private String summary;
    private int start;
    private int end;

    public String getSummary() {
        return summary;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
