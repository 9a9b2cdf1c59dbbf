/*
 * Plain holder of purchase receipt fields, all kept as strings, with no conversion or
 * serialization code of its own.
 */
package json.objects.response.amazon;

public class AmazonVerificationResponse {

  public String betaProduct;
  public String cancelDate;
  public String productID;
  public String parentProductID;
  public String productType;
  public String purchaseDate;
  public String quantity;
  public String receiptID;
  public String testTransaction;
}
