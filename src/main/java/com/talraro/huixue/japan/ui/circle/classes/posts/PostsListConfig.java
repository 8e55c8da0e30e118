package com.talraro.huixue.japan.ui.circle.classes.posts;

/** Which answers a {@link PostsListView} lists and how it pages them. */
public class PostsListConfig {
    private int classId;
    private boolean signInOnly;
    /**
     * Starts as "", all types.
     */
    private String type = "";
    /**
     * Year and month are read only in sign-in mode, together with classId and type.
     */
    private int year;
    private int month;
    /**
     * Read at every page load to decide whether the footer shows.
     */
    private boolean needLoadMore;
    /**
     * Read only outside sign-in mode, together with classTaskId.
     */
    private int answerId;
    /**
     * Nonzero also puts the task's details as the first row and reloads them on each refresh.
     */
    private int classTaskId;

    /** With {@link #isSignInOnly()}: the class whose check-ins are listed. */
    public int getClassId() { return classId; }
    public void setClassId(int classId) { this.classId = classId; }

    /** The user's own check-ins in a class, by type and month; otherwise one task's answers. */
    public boolean isSignInOnly() { return signInOnly; }
    public void setSignInOnly(boolean signInOnly) { this.signInOnly = signInOnly; }

    /** The task type of the check-ins, "" for all. */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }

    /** 1 to 12. */
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }

    /** The next page loads when the end of the list shows. */
    public boolean isNeedLoadMore() { return needLoadMore; }
    public void setNeedLoadMore(boolean needLoadMore) { this.needLoadMore = needLoadMore; }

    /** The answer listed first among the task's answers, 0 for none. */
    public int getAnswerId() { return answerId; }
    public void setAnswerId(int answerId) { this.answerId = answerId; }

    /** The task whose answers are listed, below its details. */
    public int getClassTaskId() { return classTaskId; }
    public void setClassTaskId(int classTaskId) { this.classTaskId = classTaskId; }
}
