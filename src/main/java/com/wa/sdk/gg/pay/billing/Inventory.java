package com.wa.sdk.gg.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and PURCHASES.
 */
public class Inventory {
    /**
     * Both maps are keyed by sku. Adding a second entry with the same sku replaces the earlier
     * one.
     */
    Map skuDetailsMap = new HashMap();
    Map purchaseMap = new HashMap();

    Inventory() { }

    /**
     * Returns the listed details for an in-app product by sku.
     * @param sku sku
     * @return Returns null if no details are stored for the sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return (SkuDetails) skuDetailsMap.get(sku);
    }

    /**
     * Returns the purchase stored for a sku.
     * @param sku sku
     * @return Returns null if no purchase is stored for the sku
     */
    public Purchase getPurchase(String sku) {
        return (Purchase) purchaseMap.get(sku);
    }

    /**
     * Returns the skus of all purchases of the given item type.
     * @param itemType item type
     * @return list of skus
     */
    public List getSkusOfType(String itemType) {
        List result = new ArrayList();
        // The list order follows HashMap iteration, so it is unspecified. An item type that no
        // purchase has gives an empty list.
        for (Iterator i = purchaseMap.values().iterator(); i.hasNext();) {
            Purchase p = (Purchase) i.next();
            // Each stored purchase must have a non-null item type, or equals throws.
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    /**
     * Same filter as getSkusOfType, but returns the Purchase objects instead of their skus.
     */
    public List getPurchasesOfType(String itemType) {
        List result = new ArrayList();
        for (Iterator i = purchaseMap.values().iterator(); i.hasNext();) {
            Purchase p = (Purchase) i.next();
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
