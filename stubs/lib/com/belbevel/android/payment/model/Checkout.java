// Stands in for the payment SDK's checkout model (the SDK is not served): the merchant's request,
// set by the caller, and the response part that PaymentModesActivity fills in before it hands the
// same object back under the "checkoutData" extra. Everything in it is Serializable.
package com.belbevel.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Checkout implements Serializable {
    private static final long serialVersionUID = 1L;
    private final MerchantRequestPayload merchantRequestPayload = new MerchantRequestPayload();
    private MerchantResponsePayload merchantResponsePayload;

    public void setMerchantIdentifier(String merchantIdentifier) {
        merchantRequestPayload.merchantIdentifier = merchantIdentifier;
    }

    public void setTransactionIdentifier(String identifier) {
        merchantRequestPayload.transaction.identifier = identifier;
    }

    public void setTransactionReference(String reference) {
        merchantRequestPayload.transaction.reference = reference;
    }

    public void setTransactionType(String type) {
        merchantRequestPayload.transaction.type = type;
    }

    public void setTransactionSubType(String subType) {
        merchantRequestPayload.transaction.subType = subType;
    }

    public void setTransactionCurrency(String currency) {
        merchantRequestPayload.transaction.currency = currency;
    }

    public void setTransactionDateTime(String dateTime) {
        merchantRequestPayload.transaction.dateTime = dateTime;
    }

    public void setTransactionAmount(String amount) {
        merchantRequestPayload.transaction.amount = amount;
    }

    public void setConsumerIdentifier(String identifier) {
        merchantRequestPayload.consumer.put("identifier", identifier);
    }

    public void setConsumerEmailID(String emailID) {
        merchantRequestPayload.consumer.put("emailID", emailID);
    }

    public void setConsumerMobileNumber(String mobileNumber) {
        merchantRequestPayload.consumer.put("mobileNumber", mobileNumber);
    }

    public void setConsumerAccountNo(String accountNo) {
        merchantRequestPayload.consumer.put("accountNo", accountNo);
    }

    public void addCartItem(String identifier, String amount, String surchargeOrDiscountAmount, String commissionAmount,
                            String description, String sku, String reference, String providerIdentifier) {
        LinkedHashMap<String, String> item = new LinkedHashMap<>();
        item.put("identifier", identifier);
        item.put("amount", amount);
        item.put("surchargeOrDiscountAmount", surchargeOrDiscountAmount);
        item.put("commissionAmount", commissionAmount);
        item.put("description", description);
        item.put("sku", sku);
        item.put("reference", reference);
        item.put("providerIdentifier", providerIdentifier);
        merchantRequestPayload.cartItems.add(item);
    }

    public MerchantRequestPayload getMerchantRequestPayload() {
        return merchantRequestPayload;
    }

    public MerchantResponsePayload getMerchantResponsePayload() {
        return merchantResponsePayload;
    }

    /**
     * Fills the response part as the payment screen reports it: the transaction's status, the
     * gateway's and the bank's ids, and the error (code and description) when it failed.
     */
    public void setMerchantResponsePayload(String statusCode, String statusMessage, String errorMessage, String identifier,
                                           String bankReferenceIdentifier, String dateTime) {
        PaymentTransaction paymentTransaction = new PaymentTransaction();
        paymentTransaction.statusCode = statusCode;
        paymentTransaction.statusMessage = statusMessage;
        paymentTransaction.errorMessage = errorMessage;
        paymentTransaction.amount = merchantRequestPayload.transaction.amount;
        paymentTransaction.dateTime = dateTime;
        paymentTransaction.identifier = identifier;
        paymentTransaction.bankReferenceIdentifier = bankReferenceIdentifier;
        merchantResponsePayload = new MerchantResponsePayload();
        merchantResponsePayload.merchantTransactionIdentifier = merchantRequestPayload.transaction.identifier;
        merchantResponsePayload.paymentMethod.paymentTransaction = paymentTransaction;
        merchantResponsePayload.paymentMethod.error.code = errorMessage.isEmpty() ? "" : statusCode;
        merchantResponsePayload.paymentMethod.error.desc = errorMessage;
    }

    public static class MerchantRequestPayload implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Transaction transaction = new Transaction();
        private final LinkedHashMap<String, String> consumer = new LinkedHashMap<>();
        private final ArrayList<Map<String, String>> cartItems = new ArrayList<>();
        private String merchantIdentifier;

        public Transaction getTransaction() {
            return transaction;
        }

        @Override
        public String toString() {
            return "MerchantRequestPayload [merchantIdentifier=" + merchantIdentifier + ", transaction=" + transaction
                    + ", consumer=" + consumer + ", cart=" + cartItems + "]";
        }
    }

    public static class Transaction implements Serializable {
        private static final long serialVersionUID = 1L;
        private String identifier;
        private String reference;
        private String type;
        private String subType;
        private String currency;
        private String dateTime;
        private String amount;

        public String getIdentifier() {
            return identifier;
        }

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "Transaction [identifier=" + identifier + ", reference=" + reference + ", type=" + type + ", subType="
                    + subType + ", currency=" + currency + ", dateTime=" + dateTime + ", amount=" + amount + "]";
        }
    }

    public static class MerchantResponsePayload implements Serializable {
        private static final long serialVersionUID = 1L;
        private final PaymentMethod paymentMethod = new PaymentMethod();
        private String merchantTransactionIdentifier;

        public String getMerchantTransactionIdentifier() {
            return merchantTransactionIdentifier;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        @Override
        public String toString() {
            return "MerchantResponsePayload [merchantTransactionIdentifier=" + merchantTransactionIdentifier
                    + ", paymentMethod=" + paymentMethod + "]";
        }
    }

    /**
     * The stand-in screen offers no bank or card choice, so the bank selection code and the card's
     * alias name stay empty.
     */
    public static class PaymentMethod implements Serializable {
        private static final long serialVersionUID = 1L;
        private final PaymentError error = new PaymentError();
        private PaymentTransaction paymentTransaction;

        public PaymentTransaction getPaymentTransaction() {
            return paymentTransaction;
        }

        public String getBankSelectionCode() {
            return "";
        }

        public String getInstrumentAliasName() {
            return "";
        }

        public PaymentError getError() {
            return error;
        }

        @Override
        public String toString() {
            return "PaymentMethod [paymentTransaction=" + paymentTransaction + ", error=" + error + "]";
        }
    }

    public static class PaymentError implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return "Error [code=" + code + ", desc=" + desc + "]";
        }
    }

    /**
     * Nothing is refunded and no standing instruction is set up, so the refund id is empty, the
     * balance is zero and the instruction's status is "" (not initiated).
     */
    public static class PaymentTransaction implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Instruction instruction = new Instruction();
        private String statusCode;
        private String statusMessage;
        private String errorMessage;
        private String amount;
        private String dateTime;
        private String identifier;
        private String bankReferenceIdentifier;

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getAmount() {
            return amount;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getBankReferenceIdentifier() {
            return bankReferenceIdentifier;
        }

        public String getRefundIdentifier() {
            return "";
        }

        public String getBalanceAmount() {
            return "0.00";
        }

        public Instruction getInstruction() {
            return instruction;
        }

        @Override
        public String toString() {
            return "PaymentTransaction [statusCode=" + statusCode + ", statusMessage=" + statusMessage + ", errorMessage="
                    + errorMessage + ", amount=" + amount + ", dateTime=" + dateTime + ", identifier=" + identifier
                    + ", bankReferenceIdentifier=" + bankReferenceIdentifier + "]";
        }
    }

    public static class Instruction implements Serializable {
        private static final long serialVersionUID = 1L;

        public String getId() {
            return "";
        }

        public String getStatusCode() {
            return "";
        }

        public String getErrorcode() {
            return "";
        }
    }
}
