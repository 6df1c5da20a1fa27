package com.bravimex.android.ape_teacher.Events;

import com.bravimex.android.ape_teacher.userdb.BigMessage;

/**
 * Asks the message page to open the conversation of bigMessage.
 */
public class CreateNewMessage {

    private BigMessage bigMessage;

    public BigMessage getBigMessage() {
        return bigMessage;
    }

    public void setBigMessage(BigMessage bigMessage) {
        this.bigMessage = bigMessage;
    }
}
