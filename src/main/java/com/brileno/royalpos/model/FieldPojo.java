/*
 * Describes a configurable field: its id, name, type, default value, whether it is required, the
 * entity it belongs to, a list of options and a value. The no-argument constructor leaves
 * everything null for filling through setters, while the three-argument one sets only field_id,
 * field_belongs_to and value. OptionPojo is an inner class, so options are created through setOp
 * or another expression tied to a FieldPojo.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class FieldPojo{
    String default_value, field_name, field_type, id;

    String field_id,field_belongs_to;

    /**
     * Integer, so it may be null when unset; unboxing a null into an int throws a
     * NullPointerException.
     */
    Integer is_required;
    List<OptionPojo> options_data;
    String value;

    /**
     * Returns a new empty OptionPojo bound to this FieldPojo; it is not added to options_data, so
     * the caller must put it there.
     */
    public OptionPojo setOp(){
        return new OptionPojo();
    }

    public FieldPojo(){
    }

    /**
     * Leaves id, name, type, default value, is_required and options_data null.
     */
    public FieldPojo(String field_id,String field_belongs_to,String value){
        this.field_id=field_id;
        this.field_belongs_to=field_belongs_to;
        this.value=value;
    }

    public String getDefault_value() {
        return default_value;
    }

    public String getField_belongs_to() {
        return field_belongs_to;
    }

    public String getField_name() {
        return field_name;
    }

    public String getField_type() {
        return field_type;
    }

    public String getId() {
        return id;
    }

    public Integer getIs_required() {
        return is_required;
    }

    public List<OptionPojo> getOptions_data() {
        return options_data;
    }

    public String getValue() {
        return value;
    }

    public void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public void setField_belongs_to(String field_belongs_to) {
        this.field_belongs_to = field_belongs_to;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_required(Integer is_required) {
        this.is_required = is_required;
    }

    public void setOptions_data(List<OptionPojo> options_data) {
        this.options_data = options_data;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public class OptionPojo {
        String option_text;

        public String getOption_text() {
            return option_text;
        }

        public void setOption_text(String option_text) {
            this.option_text = option_text;
        }
    }
}
