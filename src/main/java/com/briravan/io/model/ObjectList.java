/*
 * Node of a tree displayed by MultiLevelExpIndListAdapter. Each node holds a title, a car id,
 * online and first flags and a count, and owns a mutable list of child nodes. The ExpIndData
 * methods let the adapter read the children and store a group flag and group size on the node.
 * Indentation starts at 0 and changes only through setIndentation.
 */
package com.briravan.io.model;

import com.briravan.toolbox.multilevelexpindlistview.MultiLevelExpIndListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ObjectList implements MultiLevelExpIndListAdapter.ExpIndData {

    /**
     * getChildren returns this list itself, so children added later through addChild or
     * addChildrens show up in it.
     */
    private List<ObjectList> mChildren;
    private boolean mIsGroup;
    private int mGroupSize;
    private int mIndentation;

    public String title;
    public int carId;
    private boolean isOnline;
    private boolean isFirst;
    private int mCount;

    /**
     * Unlike the other constructor, this one never reads appName; both leave mIsGroup and isFirst
     * false and mGroupSize 0.
     */
    public ObjectList(String title, String appName) {
        this.title = title;
        this.mCount = 0;
        this.isOnline=false;
        this.carId=0;
        mChildren = new ArrayList<>();
        setIndentation(0);
    }

    public ObjectList(String title) {
        this.title = title;
        this.mCount = 0;
        this.isOnline=false;
        mChildren = new ArrayList<>();
        this.carId=0;
        setIndentation(0);
    }

    @Override
    public List<? extends MultiLevelExpIndListAdapter.ExpIndData> getChildren() {
        return mChildren;
    }

    @Override
    public boolean isGroup() {
        return mIsGroup;
    }

    @Override
    public void setIsGroup(boolean isGroup) {
        this.mIsGroup = isGroup;
    }

    @Override
    public void setGroupSize(int groupSize) {
        this.mGroupSize = groupSize;
    }

    public int getGroupSize() {
        return this.mGroupSize;
    }

    public void addChild(ObjectList child) {
        mChildren.add(child);
    }

    /**
     * Appends the children in order after the existing ones, with no duplicate check; a null list
     * throws NullPointerException.
     */
    public void addChildrens(List<ObjectList> childrens) {

        for (ObjectList child : childrens) {
            mChildren.add(child);
        }
    }

    public int getIndentation() {
        return mIndentation;
    }

    public void setIndentation(int indentation) {
        mIndentation = indentation;
    }

    public int getCarId() { return carId;}

    public void setCarId(int carId) {this.carId = carId;}

    public boolean getIsOnline(){return isOnline;}
    public void setIsOnline(boolean online) { this.isOnline=online; }

    public boolean getIsFirst(){return isFirst;}
    public void setIsFirst(boolean isFirst) { this.isFirst=isFirst; }

    /**
     * Starts at 0 and changes only through setCount.
     */
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
