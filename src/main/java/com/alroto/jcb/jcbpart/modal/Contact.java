package com.alroto.jcb.jcbpart.modal;

import lombok.Getter;
import lombok.Setter;

/**
 * Carries a reply's status fields (see ResponseParser.parseResponse): the status code as name,
 * the error as website, the data as email and the message as phone.
 */
@Setter
public class Contact {
    private String name;
    private String website;
    private String email;
    @Getter
    private String phone;
}
