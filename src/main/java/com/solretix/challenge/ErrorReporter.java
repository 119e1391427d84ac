/*
 * Collects a valid or invalid flag for each field name and lists the invalid names in the order in
 * which each was first reported.
 */
package com.solretix.challenge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records whether each field of a request is valid, in the order the fields were reported.
 */
public final class ErrorReporter implements Serializable {
    private final Map<String, Boolean> fieldValidity = new LinkedHashMap<>();

    public final void setFieldValid(boolean valid, String fieldName) {
        // Reporting a name again overwrites its flag but keeps its first position. For example, a
        // invalid, then b invalid, then a valid gives [b].
        fieldValidity.put(fieldName, valid);
    }

    public final List<String> getInvalidFields() {
        List<String> invalidFields = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : fieldValidity.entrySet()) {
            if (!entry.getValue()) {
                invalidFields.add(entry.getKey());
            }
        }
        return invalidFields;
    }
}
