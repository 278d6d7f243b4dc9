package com.alrilor.android.adapter.item;

import java.util.Comparator;

/**
 * A row of a rule list: the rule's name, the letter it is grouped under ("#" for names that don't
 * start with a letter), and, for rows of type 10, whether it is selected.
 */
public class DomainNameItem {
    private String id;
    private String name;
    private String sortLetter;
    private int type;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Letters in order, "#" after them, as the side bar lists them. */
    public static class SortLetterComparator implements Comparator<DomainNameItem> {
        @Override
        public int compare(DomainNameItem a, DomainNameItem b) {
            return compareLetters(a.getSortLetter(), b.getSortLetter());
        }
    }

    static int compareLetters(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
