/*
 * Holds the values of one login result as plain fields with getters and setters, plus a nested
 * BrandPojo for brand details. Nothing here validates, parses or derives values. Every getter
 * returns the stored reference as it is, so the waiters list and the nested BrandPojo are shared
 * with whoever set them, and a change made through either reference is seen by both. Most values
 * are Strings even where they look numeric or boolean, so callers must parse them and handle null
 * themselves. A BrandPojo is a non-static inner class, so it can only be created through an
 * existing MasterLoginPojo instance.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class MasterLoginPojo {

    private String brand_user_id;
    private String decimal_value;
    private String kitchen_mngr_id;
    private String message;
    /**
     * Stored as an Integer, unlike the String outlet_count inside BrandPojo. Unboxing it to an int
     * while it is still null throws NullPointerException.
     */
    private Integer outlet_count;
    private String role;
    /**
     * A String, not a boolean, so testing it means comparing text, and it is null until setSuccess
     * is called.
     */
    private String success;
    /**
     * Because BrandPojo is an inner class, any instance stored here was created through some
     * MasterLoginPojo, not necessarily this one.
     */
    private BrandPojo user_data;
    private String username;
    /**
     * Explicitly null rather than an empty list, so getWaiters returns null until setWaiters runs,
     * and anything iterating the result must check for null first.
     */
    private List<Waiter> waiters = null;
    private Restaurant restaurant;

    /**
     * Sets only the restaurant; every other field keeps its default of null.
     */
    public MasterLoginPojo(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    /**
     * Leaves every field null, so the setters below are the only means this class offers to fill
     * it.
     */
    public MasterLoginPojo() {
    }

    public String getBrand_user_id() {
        return brand_user_id;
    }

    /**
     * Only a getter exists for decimal_value. No constructor or setter here assigns it, so through
     * this class's own methods it stays null.
     */
    public String getDecimal_value() {
        return decimal_value;
    }

    public String getKitchen_mngr_id() {
        return kitchen_mngr_id;
    }

    public String getMessage() {
        return message;
    }

    public Integer getOutlet_count() {
        return outlet_count;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public String getRole() {
        return role;
    }

    public String getSuccess() {
        return success;
    }

    public BrandPojo getUser_data() {
        return user_data;
    }

    /**
     * Like decimal_value, username has a getter but is assigned nowhere in this class, so it reads
     * null unless the private field is filled by other means.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * object's list.
     */
    public List<Waiter> getWaiters() {
        return waiters;
    }

    public void setBrand_user_id(String brand_user_id) {
        this.brand_user_id = brand_user_id;
    }

    public void setKitchen_mngr_id(String kitchen_mngr_id) {
        this.kitchen_mngr_id = kitchen_mngr_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOutlet_count(Integer outlet_count) {
        this.outlet_count = outlet_count;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setUser_data(BrandPojo user_data) {
        this.user_data = user_data;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getWaiters.
     */
    public void setWaiters(List<Waiter> waiters) {
        this.waiters = waiters;
    }


    /**
     * Non-static inner class: each instance holds a reference to an enclosing MasterLoginPojo and
     * must be created as outer.new BrandPojo(). All of its values, including coordinates, counts
     * and flags, are kept as Strings.
     */
    public class BrandPojo {
        /**
         * Public, unlike every other field in this class, so code can read or write it directly
         * and bypass getName and setName.
         */
        public String name;
        private String created_at;
        private String id;
        /**
         * no_of_outlets and outlet_count are separate fields with separate accessors, and nothing
         * here keeps them equal.
         */
        private String no_of_outlets;
        private String outlet_count;
        private String plan_id;
        private String updated_at;
        private String address;
        private String avatar_url;

        private String city;
        private String contact_person_name;
        private String contact_person_number;
        private String country;
        private String country_code;


        private String email;
        /**
         * This flag has a getter but no setter, so no method here ever assigns it.
         */
        private String is_customer_app_enabled;
        /**
         * Latitude and longitude are text. They must be converted before any numeric use, and they
         * are null if never set.
         */
        private String latitude;
        private String longitude;
        private String phone_number;

        private String reseller_id;
        private String status;
        private String timezone_id;
        private String type_of_business;
        /**
         * id and uniqueid are independent fields, and nothing here derives one from the other.
         */
        private String uniqueid;
        private String via;

        public String getAddress() {
            return address;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getCity() {
            return city;
        }

        public String getContact_person_name() {
            return contact_person_name;
        }

        public String getContact_person_number() {
            return contact_person_number;
        }

        public String getCountry() {
            return country;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }


        public String getIs_customer_app_enabled() {
            return is_customer_app_enabled;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public String getNo_of_outlets() {
            return no_of_outlets;
        }


        public String getOutlet_count() {
            return outlet_count;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getPlan_id() {
            return plan_id;
        }

        public String getReseller_id() {
            return reseller_id;
        }

        public String getStatus() {
            return status;
        }

        public String getTimezone_id() {
            return timezone_id;
        }

        public String getType_of_business() {
            return type_of_business;
        }

        public String getUniqueid() {
            return uniqueid;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getVia() {
            return via;
        }


        public void setAddress(String address) {
            this.address = address;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setContact_person_name(String contact_person_name) {
            this.contact_person_name = contact_person_name;
        }

        public void setContact_person_number(String contact_person_number) {
            this.contact_person_number = contact_person_number;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }


        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }


        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }


        public void setName(String name) {
            this.name = name;
        }


        public void setNo_of_outlets(String no_of_outlets) {
            this.no_of_outlets = no_of_outlets;
        }


        public void setOutlet_count(String outlet_count) {
            this.outlet_count = outlet_count;
        }


        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }


        public void setPlan_id(String plan_id) {
            this.plan_id = plan_id;
        }

        public void setReseller_id(String reseller_id) {
            this.reseller_id = reseller_id;
        }


        public void setStatus(String status) {
            this.status = status;
        }

        public void setTimezone_id(String timezone_id) {
            this.timezone_id = timezone_id;
        }

        public void setType_of_business(String type_of_business) {
            this.type_of_business = type_of_business;
        }

        public void setUniqueid(String uniqueid) {
            this.uniqueid = uniqueid;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setVia(String via) {
            this.via = via;
        }
    }
}
