/*
 * Pairs a PaymentFlags object with the configuration store taken from the SdkConfig singleton at
 * construction, along with a shared logger and a tag set to the class's simple name.
 */
package com.solretix.cardinalmobilesdk.session.config;

import com.solretix.cardinalmobilesdk.model.response.PaymentFlags;
import com.solretix.shared.location.SdkConfig;
import com.solretix.shared.location.model.ConfigStore;
import com.solretix.shared.util.CardinalLogger;

class ConfigHolder {
    final String tag = ConfigHolder.class.getSimpleName();
    CardinalLogger logger = CardinalLogger.getInstance();

    final PaymentFlags config;

    final ConfigStore storage;


    ConfigHolder(PaymentFlags config) {
        this.config = config;
        storage = SdkConfig.getInstance().getStore();
    }

}
