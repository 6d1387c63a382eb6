package com.raldebex.homework.entries.entries;

/**
 * One diary entry of a topic, as stored in diary_entry_v2, with its teacher stamp.
 */
public class EntriesEntity {

    private long id;
    private long topicId;
    private long createDate;
    private String title;
    private boolean stampCheck;
    private int stampType;
    private int stampTxtType;
    private int stampAngle;
    private String teacherComment;
    private String stampText;

    public EntriesEntity(long id, long topicId, long createDate, String title, boolean stampCheck,
                         int stampType, int stampTxtType, int stampAngle, String teacherComment,
                         String stampText) {
        this.id = id;
        this.topicId = topicId;
        this.createDate = createDate;
        this.title = title;
        this.stampCheck = stampCheck;
        this.stampType = stampType;
        this.stampTxtType = stampTxtType;
        this.stampAngle = stampAngle;
        this.teacherComment = teacherComment;
        this.stampText = stampText;
    }

    public long getId() {
        return id;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStampCheck() {
        return stampCheck;
    }

    public int getStampType() {
        return stampType;
    }

    public int getStampAngle() {
        return stampAngle;
    }

    public String getTeacherComment() {
        return teacherComment;
    }

    public String getStampText() {
        return stampText;
    }
}
