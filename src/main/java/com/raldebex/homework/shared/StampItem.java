/*
 * Holds an int unit, an int sort number and a comment string, all fixed at construction and
 * readable only through getters.
 */
package com.raldebex.homework.shared;

/**
 * 공부칭찬스티커를 선택했을때 저장될 데이터 형식 선언
 * */
public class StampItem {
    private int unit;
    private int sortno;
    private String comment;

    public StampItem(int unit, int sortno, String comment) {
        this.unit = unit;
        this.sortno = sortno;
        this.comment = comment;
    }

    public int getUnit() {
        return unit;
    }

    public int getSortno() {
        return sortno;
    }

    public String getComment() { return comment; }

}
