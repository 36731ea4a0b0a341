/*
 * Reply shape of a user: the ids of the user, the account and the role, the name parts, and the
 * last login as text. Every id is boxed and reads null when missing. Every field except account_id
 * has a setter, so a user can also be built or adjusted in code and not only parsed.
 */
package com.valnotix.adr.service.apimodels;

public class apiUser {

    private Integer id;
    private Integer account_id;
    private Integer role_id;
    private String first_name;
    private String last_name;
    private String last_login;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccount_id() {
        return account_id;
    }

    public Integer getRole_id() {
        return role_id;
    }

    public void setRole_id(Integer role_id) {
        this.role_id = role_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }
}
