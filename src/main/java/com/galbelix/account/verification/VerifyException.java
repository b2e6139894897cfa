/*
 * Unchecked exception for verification errors, with a source-retention annotation that leaves no
 * trace in compiled classes.
 */
package com.galbelix.account.verification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerifyException extends RuntimeException {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }
}
