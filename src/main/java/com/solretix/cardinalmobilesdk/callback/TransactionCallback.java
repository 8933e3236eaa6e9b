/*
 * Callback contract through which a transaction reports its outcome: an error object, a validate
 * response with its JWT, a result code pair, a cancellation, or a numbered failure with text.
 */
package com.solretix.cardinalmobilesdk.callback;

import com.solretix.cardinalmobilesdk.model.ResultPair;
import com.solretix.cardinalmobilesdk.model.response.TransactionError;
import com.solretix.cardinalmobilesdk.model.response.ValidateResponse;

public interface TransactionCallback {

    void onTransactionError(TransactionError transactionError);
    void onValidateResponse(ValidateResponse validateResponse, String jwt);
    void onResult(ResultPair resultPair);
    void onCancel();
    void onFailure(int errorNumber, String errorText);
}
