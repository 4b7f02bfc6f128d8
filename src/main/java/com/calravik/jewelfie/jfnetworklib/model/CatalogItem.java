/*
 * Holds one catalog product as Gson reads it from JSON, with each field bound to a key by its
 * SerializedName annotation, and is Serializable so whole instances can be passed along. Most
 * methods are plain accessors. The derived ones work from the two prices: a discount check, a
 * formatted discount percentage, and a check that the selling price is positive. equals identifies
 * an item by its Id and also matches a BuyCartItem with the same item id. The nested TargetFeature
 * enum is the type of CatalogItemPictureModel's TargetFeatureType field.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * As a ResponseItem it must supply getItemId, which returns the same Id that getCatalogItemId
 * does.
 */
public class CatalogItem extends ResponseItem implements Serializable
{
	/**
	 * Catalog model related to the item
	 */
	@SerializedName("Catalog")
	private CatalogModel catalog;


	/**
	 * ID of the master catalog item
	 */
	@SerializedName("MasterId")
	private String masterId;

	/**
	 * Identifier
	 */
	@SerializedName("Id")
	private String catalogItemId;

	/**
	 * Plain accessor for the value read from the "Url" key; the oddly named pair is kept because
	 * callers use these names.
	 */
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	@SerializedName("Url")
	private String mUrl;

	public String getDeliveryMessage() {
		return mDeliveryMessage;
	}

	public void setDeliveryMessage(String mDeliveryMessage) {
		this.mDeliveryMessage = mDeliveryMessage;
	}

	@SerializedName("DeliveryMessage")
	private String mDeliveryMessage;

	/**
	 * Code
	 */
	@SerializedName("Code")
	private String catalogItemCode;

	/**
	 * Sku
	 */
	@SerializedName("SKU")
	private String sku;

	/**
	 * Name
	 */
	@SerializedName("Name")
	private String catalogItemName;

	/**
	 * Description
	 */
	@SerializedName("Description")
	private String catalogItemDescription;

	/**
	 * Modified Date
	 */
	@SerializedName("ModifiedDate")
	private String catalogItemModifiedDate;

	/**
	 * Display pictures
	 */
	@SerializedName("DisplayPictures")
	private ArrayList<CatalogItemDisplayPicture> catalogItemDisplayPictures;


	/**
	 * Read from "Pictures", a separate key and element type from the "DisplayPictures" list above.
	 */
	@SerializedName("Pictures")
	private ArrayList<CatalogItemPictureModel> catalogItemPictures;

	/**
	 * Original Price, before discount
	 */
	@SerializedName("OriginalPrice")
	private double catalogItemOriginalPrice;

	/**
	 * Selling Price, after discount
	 */
	@SerializedName("Price")
	private double catalogItemSellingPrice;


	/**
	 * The list of price components as the server sends it; nothing in this class sums or checks it
	 * against the prices.
	 */
	@SerializedName("PriceComponents")
	private ArrayList<PriceComponent> priceComponent;

	/**
	 * Weight
	 */
	@SerializedName("Weight")
	private double catalogItemWeight;

	/**
	 * Try cart count
	 */
	@SerializedName("AddedToTryCartCount")
	private int addedToTryCartCount;

	/**
	 * Buy Cart Count
	 */
	@SerializedName("AddedToBuyCartCount")
	private int addedToBuyCartCount;

	/**
	 * Tagged Count
	 */
	@SerializedName("TaggedCount")
	private int taggedCount;

	/**
	 * Tried count
	 */
	@SerializedName("TriedCount")
	private int triedcount;

	/**
	 * Inventory Count
	 */
	@SerializedName("InventoryCount")
	private int inventoryCount;

	/**
	 * Exposed through isAvailableInStore and setAvailableInStore, which drop the field's "is"
	 * prefix from their names.
	 */
	@SerializedName("AvailableInStore")
	private boolean isAvailableInStore;

	/**
	 * Sold Count
	 */
	@SerializedName("SoldCount")
	private int soldCount;

	@SerializedName("Thumbnail")
	private Thumbnail thumbnail;


	/**
	 * Exposed through isIsfeatured and setIsfeatured, names that keep the field's own prefix.
	 */
	@SerializedName("Featured")
	private boolean isfeatured;

	@SerializedName("Materials")
	private ArrayList<MaterialConfigurationModel> materials;

	/**
	 * Has no getter of its own; canTry returns this flag.
	 */
	@SerializedName("HasTryOnPicture")
	private boolean hasTryOnPicture;

	/**
	 * Each element is a full CatalogItem, so Gson reads nested related items with this same
	 * mapping, including their own related lists if the JSON has them.
	 */
	@SerializedName("RelatedCatalogItems")
	private ArrayList<CatalogItem> relatedCatalogItems;

	@SerializedName("Attributes")
	private ArrayList<Attributes> attributes;


	@SerializedName("Tags")
	private ArrayList<TagModel> tags;


	/**
	 * Stored as a double, unlike ReviewedCount below, which is an int.
	 */
	@SerializedName("RatingCount")
	private double RatingCount;


	@SerializedName("ReviewedCount")
	private int ReviewedCount;


	@SerializedName("AddedToWishListCount")
	private int addedToWishListCount;


	@SerializedName("IsVariantDisplayPictureAvailable")
	private boolean isVariantDisplayPictureAvailable;


	@SerializedName("InventoryPolicy")
	private InventoryPolicy inventoryPolicy;

	/**
	 * Getter only; the list is filled from the "Variants" key during deserialization and has no
	 * setter.
	 */
	public ArrayList<VariantCombination> getPossibleVariantsCombination() {
		return possibleVariantsCombination;
	}

	@SerializedName("Variants")
	private ArrayList<VariantCombination> possibleVariantsCombination;

	/**
	 * ships by date
	 */
	@SerializedName("ShipsByDate")
	private String mShipsByDate;

	/**
	 * Read from "VariantAttributes"; the field and accessor names keep the doubled plural as it
	 * stands.
	 */
	@SerializedName("VariantAttributes")
	private ArrayList<VariantAttributes> variantAttributeses;


	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	/**
	 * The only field here without a SerializedName annotation, so it is not bound to a named JSON
	 * key the way the other fields are and is normally filled through setProductUrl.
	 */
	private String productUrl;





	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public ArrayList<VariantAttributes> getVariantAttributeses() {
		return variantAttributeses;
	}

	public void setVariantAttributeses(ArrayList<VariantAttributes> variantAttributeses) {
		this.variantAttributeses = variantAttributeses;
	}

	/**
	 * Getter and Setter
	 **/

	public String getCatalogItemId()
	{
		return catalogItemId;
	}

	public void setCatalogItemId(String catalogItemId)
	{
		this.catalogItemId = catalogItemId;
	}

	public String getMasterId()
	{
		return masterId;
	}

	public void setMasterId(String masterId)
	{
		this.masterId = masterId;
	}

	public String getCatalogItemCode()
	{
		return catalogItemCode;
	}

	public void setCatalogItemCode(String catalogItemCode)
	{
		this.catalogItemCode = catalogItemCode;
	}

	public String getCatalogItemName()
	{
		return catalogItemName;
	}

	public void setCatalogItemName(String catalogItemName)
	{
		this.catalogItemName = catalogItemName;
	}

	public String getCatalogItemDescription()
	{
		return catalogItemDescription;
	}

	public void setCatalogItemDescription(String catalogItemDescription)
	{
		this.catalogItemDescription = catalogItemDescription;
	}

	public CatalogModel getCatalog()
	{
		return catalog;
	}

	public void setCatalog(CatalogModel catalog)
	{
		this.catalog = catalog;
	}

	/**
	 * Returns the HasTryOnPicture flag, so an item counts as triable exactly when the server says
	 * it has a try-on picture.
	 */
	public boolean canTry()
	{
		return hasTryOnPicture;
	}

	public String getCatalogItemModifiedDate()
	{
		return catalogItemModifiedDate;
	}

	public void setCatalogItemModifiedDate(String catalogItemModifiedDate)
	{
		this.catalogItemModifiedDate = catalogItemModifiedDate;
	}

	public ArrayList<CatalogItemDisplayPicture> getCatalogItemDisplayPictures()
	{
		return catalogItemDisplayPictures;
	}

	public void setCatalogItemDisplayPictures(ArrayList<CatalogItemDisplayPicture> catalogItemDisplayPictures)
	{
		this.catalogItemDisplayPictures = catalogItemDisplayPictures;
	}

	public double getCatalogItemOriginalPrice()
	{
		return catalogItemOriginalPrice;
	}

	public void setCatalogItemOriginalPrice(double catalogItemOriginalPrice)
	{
		this.catalogItemOriginalPrice = catalogItemOriginalPrice;
	}

	public double getCatalogItemSellingPrice()
	{
		return catalogItemSellingPrice;
	}

	public void setCatalogItemSellingPrice(double catalogItemSellingPrice)
	{
		this.catalogItemSellingPrice = catalogItemSellingPrice;
	}

	public ArrayList<PriceComponent> getPriceComponent() {
		return priceComponent;
	}

	public void setPriceComponent(ArrayList<PriceComponent> priceComponent) {
		this.priceComponent = priceComponent;
	}

	public double getCatalogItemWeight()
	{
		return catalogItemWeight;
	}

	public void setCatalogItemWeight(double catalogItemWeight)
	{
		this.catalogItemWeight = catalogItemWeight;
	}

	public int getAddedToTryCartCount()
	{
		return addedToTryCartCount;
	}

	public void setAddedToTryCartCount(int addedToTryCartCount)
	{
		this.addedToTryCartCount = addedToTryCartCount;
	}

	public int getAddedToBuyCartCount()
	{
		return addedToBuyCartCount;
	}

	public void setAddedToBuyCartCount(int addedToBuyCartCount)
	{
		this.addedToBuyCartCount = addedToBuyCartCount;
	}

	public int getTaggedCount()
	{
		return taggedCount;
	}

	public void setTaggedCount(int taggedCount)
	{
		this.taggedCount = taggedCount;
	}

	public int getTriedcount()
	{
		return triedcount;
	}

	public void setTriedcount(int triedcount)
	{
		this.triedcount = triedcount;
	}

	public int getInventoryCount()
	{
		return inventoryCount;
	}

	public void setInventoryCount(int inventoryCount)
	{
		this.inventoryCount = inventoryCount;
	}

	public int getSoldCount()
	{
		return soldCount;
	}

	public void setSoldCount(int soldCount)
	{
		this.soldCount = soldCount;
	}


	public Thumbnail getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(Thumbnail thumbnail)
	{
		this.thumbnail = thumbnail;
	}


	public boolean isIsfeatured()
	{
		return isfeatured;
	}

	public void setIsfeatured(boolean isfeatured)
	{
		this.isfeatured = isfeatured;
	}

	public ArrayList<MaterialConfigurationModel> getMaterials()
	{
		return materials;
	}

	public void setMaterials(ArrayList<MaterialConfigurationModel> materials)
	{
		this.materials = materials;
	}

	public ArrayList<CatalogItem> getRelatedCatalogItems()
	{
		return relatedCatalogItems;
	}

	public void setRelatedCatalogItems(ArrayList<CatalogItem> relatedCatalogItems)
	{
		this.relatedCatalogItems = relatedCatalogItems;
	}

	public ArrayList<Attributes> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(ArrayList<Attributes> attributes)
	{
		this.attributes = attributes;
	}


	public ArrayList<TagModel> getTags()
	{
		return tags;
	}

	public void setTags(ArrayList<TagModel> tags)
	{
		this.tags = tags;
	}


	public double getRatingCount()
	{
		return RatingCount;
	}

	public void setRatingCount(double ratingCount)
	{
		RatingCount = ratingCount;
	}


	public int getReviewedCount()
	{
		return ReviewedCount;
	}

	public void setReviewedCount(int reviewedCount)
	{
		ReviewedCount = reviewedCount;
	}


	public boolean isAvailableInStore()
	{
		return isAvailableInStore;
	}

	public void setAvailableInStore(boolean isAvailableInStore)
	{
		this.isAvailableInStore = isAvailableInStore;
	}


	public boolean isVariantDisplayPictureAvailable()
	{
		return isVariantDisplayPictureAvailable;
	}

	public void setVariantDisplayPictureAvailable(boolean isVariantDisplayPictureAvailable)
	{
		this.isVariantDisplayPictureAvailable = isVariantDisplayPictureAvailable;
	}


	public InventoryPolicy getInventoryPolicy()
	{
		return inventoryPolicy;
	}

	public void setInventoryPolicy()
	{
		this.inventoryPolicy = inventoryPolicy;
	}

	/**
	 * Satisfies ResponseItem with the catalog item's Id, the same value equals compares.
	 */
	@Override
	public String getItemId()
	{
		return catalogItemId;
	}

	public int getAddedToWishListCount()
	{
		return addedToWishListCount;
	}

	public void setAddedToWishListCount(int addedToWishListCount)
	{
		this.addedToWishListCount = addedToWishListCount;
	}



	public String getShipsByDate() {
		return mShipsByDate;
	}

	public void setShipsByDate(String mShipsByDate) {
		this.mShipsByDate = mShipsByDate;
	}


	/**
	 * Compares by Id only and accepts two types: another CatalogItem, using its catalog item id,
	 * or a BuyCartItem, using its getItemId. Null or any other type gives false. The Id of this
	 * object is dereferenced, so it is expected to be set before comparison.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj != null)
		{
			if (obj instanceof CatalogItem)
			{
				CatalogItem items = (CatalogItem) obj;
				return catalogItemId.equals(items.getCatalogItemId());
			}
			else if (obj instanceof BuyCartItem)
			{
				BuyCartItem cartItem = (BuyCartItem) obj;
				return catalogItemId.equals(cartItem.getItemId());
			}
		}
		return false;
	}

	/**
	 * Each constant carries a display label, such as Neck with "Necklace" and None with an empty
	 * label. Gson maps enum values by constant name, so JSON must hold "Neck", not "Necklace".
	 */
	public enum TargetFeature
	{
		Neck("Necklace"), Ear("Earring"), Nose("Nose ring"), Finger("Finger"), Wrist("Wrist"), None("");
		private String name;


		TargetFeature(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Returns the constant name through the default toString, for example "Neck", unlike
		 * getName, which returns the label "Necklace".
		 */
		public String getTargetFeatureString()
		{
			return toString();
		}

	}

	/**
	 * True only when the original price is strictly above the selling price. For example, 100 and
	 * 80 give true, and 80 and 80 or 80 and 100 give false. The inequality test is already implied
	 * by the greater-than test.
	 */
	public boolean isDiscountAvailable()
	{
		if (getCatalogItemSellingPrice() != getCatalogItemOriginalPrice() && getCatalogItemOriginalPrice() > getCatalogItemSellingPrice())
			return true;
		else
			return false;
	}


	/**
	 * Works out the share of the original price taken off, in percent, as text. For example,
	 * original 2500 and selling 2000 give 500 / 2500 = 0.2, then 20, formatted as "20".
	 */
	public String getDiscountPercentage()
	{
		double percent = (getCatalogItemOriginalPrice() - getCatalogItemSellingPrice()) / getCatalogItemOriginalPrice();
		percent = percent * 100;
		// The "###.#" pattern keeps at most one decimal digit and drops a trailing zero. So 33.333
		// becomes "33.3", 12.5 stays "12.5", and 20.0 becomes "20".
		DecimalFormat df = new DecimalFormat("###.#");
		return df.format(percent);
	}


	public ArrayList<CatalogItemPictureModel> getCatalogItemPictures()
	{
		return catalogItemPictures;
	}

	public void setCatalogItemPictures(ArrayList<CatalogItemPictureModel> catalogItemPictures)
	{
		this.catalogItemPictures = catalogItemPictures;
	}

	/**
	 * True only for a selling price above zero; zero or negative prices give false.
	 */
	public boolean isShowPriceEnable(){
		if(getCatalogItemSellingPrice()>0) {
			return true;
		}else{
			return false;
		}
	}


}
