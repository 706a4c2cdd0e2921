package com.alroto.jcb.jcbpart.modal;

import lombok.Getter;
import lombok.Setter;

/**
 * Carries a reply's status fields (see ResponseParser.parseResponse).
 */
@Setter
public class Contact {
    private String statusCode;
    private String statusError;
    private String statusData;
    @Getter
    private String statusMessage;
}
