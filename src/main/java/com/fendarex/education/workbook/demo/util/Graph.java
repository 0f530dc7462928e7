/*
 * Plain holder of one graph question's settings, filled through setters and read through getters
 * with no checking or parsing; values stays one unparsed string. Arrays are stored and returned as
 * given, not copied, so changing one from outside changes the Graph too.
 */
package com.fendarex.education.workbook.demo.util;

/**
 * Data of a graph question: its type (bar, line or pie), orientation, cell size in dp (0 for the
 * default), axis labels with the value of one grid step on each axis, optional picture names,
 * the values of a read-only graph and the read-only flag.
 */
public class Graph {

    /**
     * Null until set; nothing here limits it to bar, line or pie.
     */
    private String type = null;
    /**
     * Vertical unless set otherwise.
     */
    private boolean vertical = true;
    /**
     * 0 keeps the default cell size.
     */
    private short size = 0;
    private String[] xlabel = null;
    private String[] ylabel = null;
    /**
     * One grid step is worth 1 unless grade_value says otherwise; the graph views divide by these.
     */
    private float gradeValueX = 1f;
    private float gradeValueY = 1f;
    /**
     * Null when the question names no pictures.
     */
    private String[] images = null;
    private String values = null;
    /**
     * False by default, so a graph is editable unless it is marked read-only.
     */
    private boolean readOnly = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public short getSize() {
        return size;
    }

    public void setSize(short size) {
        this.size = size;
    }

    public String[] getXlabel() {
        return xlabel;
    }

    public void setXlabel(String[] xlabel) {
        this.xlabel = xlabel;
    }

    public String[] getYlabel() {
        return ylabel;
    }

    public void setYlabel(String[] ylabel) {
        this.ylabel = ylabel;
    }

    public float getGradeValueX() {
        return gradeValueX;
    }

    public void setGradeValueX(float gradeValueX) {
        this.gradeValueX = gradeValueX;
    }

    public float getGradeValueY() {
        return gradeValueY;
    }

    public void setGradeValueY(float gradeValueY) {
        this.gradeValueY = gradeValueY;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
