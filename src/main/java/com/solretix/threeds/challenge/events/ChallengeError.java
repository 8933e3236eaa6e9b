package com.solretix.threeds.challenge.events;

/** An error event of a challenge, handed to ChallengeListener.onEvent. */
public final class ChallengeError {
}
