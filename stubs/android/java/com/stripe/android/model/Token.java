// Stand-in for the Stripe Android SDK (billing service): it declines every card.
package com.stripe.android.model;

/**
 * A token made from a card: its id, to send to the server in place of the card number, and the
 * card it stands for.
 */
public class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
