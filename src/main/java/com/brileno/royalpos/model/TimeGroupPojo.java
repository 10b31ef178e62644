package com.brileno.royalpos.model;

public class TimeGroupPojo {
    String description;
    String end_time;
    int id;
    String name;
    String occurrence_all_day;
    String occurrence_days;
    String start_time;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOccurrence_all_day() {
        return occurrence_all_day;
    }

    public void setOccurrence_all_day(String occurrence_all_day) {
        this.occurrence_all_day = occurrence_all_day;
    }

    public String getOccurrence_days() {
        return occurrence_days;
    }

    public void setOccurrence_days(String occurrence_days) {
        this.occurrence_days = occurrence_days;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

}
