package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ResponseValidator;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.IOException;

/**
 * A reply is complete when the bytes read so far parse as one whole JSON value.
 */
public class JsonValidator implements ResponseValidator {

    @Override
    public boolean isResponseComplete(byte[] response) {
        try {
            return !JacksonObjectMapperFactory.getInstance().readTree(response).isMissingNode();
        } catch (IOException e) {
            return false;
        }
    }
}
