/*
 * Describes a camera format as a three-level tree. A Format holds its index, its type and a list
 * of Descriptor sizes, and each Descriptor holds width, height, fps, subType and a list of
 * Interval entries. All three types are Parcelable: for each type, writeToParcel and the Parcel
 * constructor walk the fields in the same order, and nested lists are rebuilt through the child
 * type's CREATOR. On every level, clone copies the node and rebuilds its child list from clones of
 * the children, so edits to a copy never reach the source tree.
 */
package com.serenegiant.usb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相机格式参数
 */
public class Format implements Parcelable, Cloneable {

    /** 当前 Format 的索引 */
    public int index;

    /** 当前 Format 的类型 */
    public int type;

    /** 当前 Format 下支持的分辨率尺寸列表 */
    public List<Descriptor> descriptors;

    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * descriptors; use clone for an independent copy.
     */
    public Format(int index, int type, List<Descriptor> descriptors) {
        this.index = index;
        this.type = type;
        this.descriptors = descriptors;
    }

    /** 深拷贝 */
    @Override
    public Format clone() {
        Format clone = null;

        try {
            clone = (Format) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Fallback so that clone is never null in the steps below; it builds a fresh Format from
        // the same index and type.
        if (clone == null) {
            clone = new Format(index, type, new ArrayList<Descriptor>());
        }

        // Replaces the list that super.clone shared with the source. A null source list becomes an
        // empty list in the copy, so the copy and the source can differ on null.
        List<Descriptor> descriptors = new ArrayList<Descriptor>();
        if (this.descriptors != null) {
            for (Descriptor item : this.descriptors) {
                descriptors.add(item.clone());
            }
        }

        clone.descriptors = descriptors;

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order index, type, descriptors must match the read order in Format(Parcel). A
        // null descriptors list is written as a -1 length and read back as null.
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeTypedList(descriptors);
    }

    public Format(Parcel in) {
        index = in.readInt();
        type = in.readInt();
        descriptors = in.createTypedArrayList(Descriptor.CREATOR);
    }

    /**
     * Lets Parcel and typed lists recreate Format instances; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel in) {
            return new Format(in);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };

    /** 相机某个 Format 下支持的分辨率参数 */
    public static class Descriptor implements Parcelable, Cloneable {

        public int index;

        public int type;

        public int width;

        public int height;

        public int fps;

        public int subType;

        /**
         * May be null when passed to the constructor or read from a Parcel; clone turns null into
         * an empty list.
         */
        public List<Interval> intervals;

        public Descriptor(int index, int type, int width, int height, int fps, int subType, List<Interval> intervals) {
            this.index = index;
            this.type = type;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.subType = subType;
            this.intervals = intervals;
        }

        /** 深拷贝 */
        @Override
        public Descriptor clone() {
            Descriptor clone = null;

            try {
                clone = (Descriptor) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if (clone == null) {
                clone = new Descriptor(index, type, width, height, fps, subType, new ArrayList<Interval>());
            }

            // Each Interval is cloned into a new list, so the copy shares no list or element with
            // this Descriptor.
            List<Interval> list = new ArrayList<Interval>();
            if (intervals != null) {
                for (Interval item : intervals) {
                    list.add(item.clone());
                }
            }
            clone.intervals = list;

            return clone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Leaves out subType and intervals. Locale.US fixes the digit formatting, so width
            // 1280, height 720, fps 30, type 4 and index 1 give Size(1280x720@30,type:4,index:1).
            return String.format(Locale.US, "Size(%dx%d@%d,type:%d,index:%d)", width, height, fps, type, index);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same field order as Descriptor(Parcel): index, type, width, height, fps, subType,
            // then the interval list.
            dest.writeInt(index);
            dest.writeInt(type);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(fps);
            dest.writeInt(subType);
            dest.writeTypedList(intervals);
        }

        public Descriptor(Parcel in) {
            index = in.readInt();
            type = in.readInt();
            width = in.readInt();
            height = in.readInt();
            fps = in.readInt();
            subType = in.readInt();
            intervals = in.createTypedArrayList(Interval.CREATOR);
        }

        public static final Creator<Descriptor> CREATOR = new Creator<Descriptor>() {
            @Override
            public Descriptor createFromParcel(Parcel in) {
                return new Descriptor(in);
            }

            @Override
            public Descriptor[] newArray(int size) {
                return new Descriptor[size];
            }
        };

    }

    /**
     * One entry of a Descriptor's interval list. It holds only int fields, so a field-by-field
     * copy is already independent.
     */
    public static class Interval implements Parcelable, Cloneable {

        public int index;

        public int type;

        public int interval;

        public Interval(int index, int type, int interval) {
            this.index = index;
            this.type = type;
            this.interval = interval;
        }

        /** 深拷贝 */
        @Override
        public Interval clone() {
            Interval clone = null;

            try {
                clone = (Interval) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // Fallback copy through the constructor; since every field is an int, this and
            // super.clone give equal results.
            if (clone == null) {
                clone = new Interval(index, type, interval);
            }

            return clone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeInt(type);
            dest.writeInt(interval);
        }

        public Interval(Parcel in) {
            index = in.readInt();
            type = in.readInt();
            interval = in.readInt();
        }

        public static final Creator<Interval> CREATOR = new Creator<Interval>() {
            @Override
            public Interval createFromParcel(Parcel in) {
                return new Interval(in);
            }

            @Override
            public Interval[] newArray(int size) {
                return new Interval[size];
            }
        };
    }
}
