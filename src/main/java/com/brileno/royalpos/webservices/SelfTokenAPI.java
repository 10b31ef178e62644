/*
 * Registers, logs in and resets passwords for customers keyed by emp_code, and parses every reply
 * as UserPojo.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.UserPojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SelfTokenAPI {


    /**
     * Registration sends seven string fields, and a null argument drops its key.
     */
    @FormUrlEncoded
    @POST("self_token_register_customer")
    Call<UserPojo> registerCust(@Field("emp_code") String emp_code,
                                @Field("password") String password,
                                @Field("name") String name,
                                @Field("email") String email,
                                @Field("department") String department,
                                @Field("company") String company,
                                @Field("role") String role);

    /**
     * loginCust and forgotPwdCust send the same two fields, so only the path tells the server
     * which action is meant.
     */
    @FormUrlEncoded
    @POST("self_token_login_customer")
    Call<UserPojo> loginCust(@Field("emp_code") String emp_code,
                             @Field("password") String password);

    @FormUrlEncoded
    @POST("self_token_forgot_password")
    Call<UserPojo> forgotPwdCust(@Field("emp_code") String emp_code,
                                 @Field("password") String password);

}
