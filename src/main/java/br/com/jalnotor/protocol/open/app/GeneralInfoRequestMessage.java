package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;

/**
 * General information request without enclosed data.
 */
public class GeneralInfoRequestMessage extends ApplicationMessage {
    /**
     * GeneralInfoRequestMessage constructor
     * @param messageType message type of the request.
     */

    public GeneralInfoRequestMessage(byte messageType) {
        super(messageType);
    }


}
