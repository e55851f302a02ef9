/*
 * Three constants naming a send state: Sending, Fail and OK.
 */
package com.dramenia.model;

public enum SendStatus {
    Sending,
    Fail,
    OK
    
}
