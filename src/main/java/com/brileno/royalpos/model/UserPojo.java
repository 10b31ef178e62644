package com.brileno.royalpos.model;

public class UserPojo {
    int success;
    String message;
    User user;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    /**
     * The self-token customer that logged in or signed up (kept in AppConst.selfTokenUser).
     */
    public static class User {
        String id;
        String emp_code;
        String name;
        String email;
        String company;

        public String getId() {
            return id;
        }

        public String getEmp_code() {
            return emp_code;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getCompany() {
            return company;
        }
    }
}
