// Stand-in for the Amazon Appstore IAP SDK's ProductType.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
