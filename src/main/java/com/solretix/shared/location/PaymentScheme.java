/*
 * Names the two payment schemes, EMVCO and CARDINAL.
 */
package com.solretix.shared.location;

public enum PaymentScheme {
	EMVCO,
	CARDINAL
}
