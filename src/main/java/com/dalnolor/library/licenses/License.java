/*
 * Holds one licence record as plain strings, set and read through paired accessors with no checks
 * or conversion. The flags and the expiry are kept as text as well, so any reader has to parse
 * them itself, and a field that was never set stays null.
 */
package com.dalnolor.library.licenses;

/** One licence of the account, as the licence server sends it (LicenseFetcherResponseCallBack reads it). */
public class License {

    private String product_id;
    /**
     * A flag held as text. Nothing here turns it into a boolean, so its meaning depends on what
     * the reader compares it against.
     */
    private String is_forever;
    private String is_subscribed;
    /**
     * Kept as the raw text it was set to. This class never parses it or compares it as a time.
     */
    private String expire_at;
    private String name;
    private String id;
    private String account_id;
    private String voucherId;
    private String voucherName;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getIs_forever() {
        return is_forever;
    }

    public void setIs_forever(String is_forever) {
        this.is_forever = is_forever;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }
}
