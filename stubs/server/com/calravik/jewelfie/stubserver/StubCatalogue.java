package com.calravik.jewelfie.stubserver;

import static com.calravik.jewelfie.stubserver.StubApiServer.badRequest;
import static com.calravik.jewelfie.stubserver.StubApiServer.bool;
import static com.calravik.jewelfie.stubserver.StubApiServer.notFound;
import static com.calravik.jewelfie.stubserver.StubApiServer.now;
import static com.calravik.jewelfie.stubserver.StubApiServer.num;
import static com.calravik.jewelfie.stubserver.StubApiServer.obj;
import static com.calravik.jewelfie.stubserver.StubApiServer.objects;
import static com.calravik.jewelfie.stubserver.StubApiServer.paged;
import static com.calravik.jewelfie.stubserver.StubApiServer.str;

import com.calravik.jewelfie.stubserver.StubApiServer.Call;
import com.calravik.jewelfie.stubserver.StubApiServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in API server: the tenant, materials, categories, home page, catalogue,
 * search and reviews. Items are kept in the compact form of stubs/data/items.json and turned into
 * the app's CatalogItem JSON when served; prices are worked out from the materials' rates.
 */
class StubCatalogue {

    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    private final StubApiServer mServer;
    private final JsonObject mTenantData;
    private final List<JsonObject> mMaterials;
    private final List<JsonObject> mCategories;
    private final Map<String, JsonObject> mCategoriesById = new HashMap<>();
    private final JsonObject mHome;
    private final List<JsonObject> mTags;
    private final Map<String, JsonObject> mItems = new LinkedHashMap<>();
    /**
     * Reviews by master item id, newest first.
     */
    private final Map<String, List<JsonObject>> mReviews = new HashMap<>();

    StubCatalogue(StubApiServer server) {
        mServer = server;
        mTenantData = server.loadData("tenant.json").getAsJsonObject();
        mMaterials = objects(server.loadData("materials.json"));
        mCategories = objects(server.loadData("categories.json"));
        mHome = server.loadData("home.json").getAsJsonObject();
        mTags = objects(server.loadData("trycarttags.json"));
        indexCategories(mCategories);
        for (JsonObject item : objects(server.loadData("items.json"))) {
            mItems.put(str(item, "Id"), item);
        }
    }

    private void indexCategories(List<JsonObject> categories) {
        for (JsonObject category : categories) {
            mCategoriesById.put(str(category, "CategoryId"), category);
            indexCategories(objects(category.get("Categories")));
        }
    }

    JsonObject tenant() {
        return mTenantData.getAsJsonObject("Tenant");
    }

    JsonObject pages() {
        return mTenantData.getAsJsonObject("Pages");
    }

    // ---- settings ---------------------------------------------------------------------------

    Reply tenantInfo(Call call) {
        return Reply.json(tenant());
    }

    Reply stores(Call call) {
        return Reply.json(tenant().get("stores"));
    }

    Reply materials(Call call) {
        JsonArray materials = new JsonArray();
        mMaterials.forEach(materials::add);
        return Reply.json(materials);
    }

    Reply siteTheme(Call call) {
        return Reply.json(mTenantData.get("SiteTheme"));
    }

    Reply mobileLogo(Call call) {
        return Reply.value(str(tenant(), "LogoUrl"));
    }

    // ---- categories and home ----------------------------------------------------------------

    Reply categories(Call call) {
        JsonArray categories = new JsonArray();
        for (JsonObject category : mCategories) {
            categories.add(categoryView(category));
        }
        return Reply.json(categories);
    }

    /**
     * A category with its item count, and its brand-page carousels filled with their items.
     */
    private JsonObject categoryView(JsonObject category) {
        JsonObject view = category.deepCopy();
        String type = str(category, "CategoryType");
        view.addProperty("PublishedItemsCount", itemsOf(str(category, "CategoryId"), type).size());
        if (category.has("Categories")) {
            JsonArray children = new JsonArray();
            for (JsonObject child : objects(category.get("Categories"))) {
                children.add(categoryView(child));
            }
            view.add("Categories", children);
        }
        if (category.has("BrandPageCarousels")) {
            JsonArray carousels = new JsonArray();
            for (JsonObject carousel : objects(category.get("BrandPageCarousels"))) {
                List<JsonObject> items = itemsOf(str(carousel, "CategoryId"), str(carousel, "CategoryType"));
                items.removeIf(item -> !hasTag(item, str(carousel, "Tag")));
                carousels.add(obj("Name", str(carousel, "Name"), "TotalCount", items.size(),
                        "CatalogItems", views(items)));
            }
            view.add("BrandPageCarousels", carousels);
        }
        return view;
    }

    Reply homeData(Call call) {
        JsonObject home = mHome.deepCopy();
        JsonArray carousels = new JsonArray();
        for (JsonObject carousel : objects(mHome.get("ItemCarousels"))) {
            carousels.add(obj("Name", str(carousel, "Name"), "DisplayName", str(carousel, "DisplayName"),
                    "Items", paged(views(carouselItems(carousel)), 0, 10)));
        }
        home.add("ItemCarousels", carousels);
        return Reply.json(home);
    }

    Reply itemCarousel(Call call) {
        for (JsonObject carousel : objects(mHome.get("ItemCarousels"))) {
            if (call.param(0).equals(str(carousel, "Name"))) {
                return Reply.json(paged(views(carouselItems(carousel)), call));
            }
        }
        throw notFound("Carousel " + call.param(0));
    }

    private List<JsonObject> carouselItems(JsonObject carousel) {
        List<JsonObject> items = itemsOf(str(carousel, "CategoryId"), str(carousel, "CategoryType"));
        items.sort(order(str(carousel, "OrderBy"), "Descending"));
        return items;
    }

    /**
     * Featured items: the best sellers.
     */
    Reply featured(Call call) {
        List<JsonObject> items = new ArrayList<>(mItems.values());
        items.sort(order("Popularity", "Descending"));
        return Reply.json(paged(views(items), call));
    }

    // ---- items ------------------------------------------------------------------------------

    /**
     * The master items of a category: a catalogue, a tag, the discounted items, or the union of a
     * group's children; every item for the empty id.
     */
    List<JsonObject> itemsOf(String categoryId, String categoryType) {
        List<JsonObject> items = new ArrayList<>();
        if (categoryId == null || categoryId.isEmpty() || categoryId.equals(EMPTY_GUID) || categoryId.equals("null")) {
            items.addAll(mItems.values());
            return items;
        }
        JsonObject category = mCategoriesById.get(categoryId);
        String type = category != null ? str(category, "CategoryType") : categoryType;
        if ("Group".equals(type) && category != null) {
            for (JsonObject child : objects(category.get("Categories"))) {
                for (JsonObject item : itemsOf(str(child, "CategoryId"), str(child, "CategoryType"))) {
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            }
            return items;
        }
        for (JsonObject item : mItems.values()) {
            if ("Tag".equals(type) ? hasTag(item, categoryId)
                    : "Discount".equals(type) ? num(item, "DiscountPercent", 0) > 0
                    : "Catalog".equals(type) && categoryId.equals(str(item, "CatalogId"))) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean hasTag(JsonObject item, String tagId) {
        if (tagId == null) {
            return true;
        }
        for (JsonElement tag : item.getAsJsonArray("TagIds")) {
            if (tag.getAsString().equals(tagId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The master item of an item or variant id.
     */
    JsonObject master(String id) {
        JsonObject item = mItems.get(id);
        if (item == null && id != null) {
            for (JsonObject candidate : mItems.values()) {
                if (variantIndex(candidate, id, null) >= 0) {
                    return candidate;
                }
            }
        }
        return item;
    }

    /**
     * The CatalogItem JSON of an item or variant id, or null.
     */
    JsonObject view(String id) {
        JsonObject master = master(id);
        return master == null ? null : view(master, Math.max(variantIndex(master, id, null), 0));
    }

    List<JsonElement> views(List<JsonObject> masters) {
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject master : masters) {
            views.add(view(master, 0));
        }
        return views;
    }

    Reply item(Call call) {
        JsonObject master = master(call.param(0));
        if (master == null) {
            throw notFound("Item " + call.param(0));
        }
        String variantCode = call.query("variantCode");
        int variant = variantIndex(master, call.param(0), variantCode);
        if (variant < 0 && variantCode != null && !variantCode.isEmpty()) {
            throw notFound("Variant " + variantCode);
        }
        return Reply.json(view(master, Math.max(variant, 0)));
    }

    /**
     * The variant whose options are the query's (name=value per variant attribute); an empty body
     * when no variant has them, which the app reads as "no such combination".
     */
    Reply variant(Call call) {
        JsonObject master = master(call.param(0));
        if (master == null) {
            throw notFound("Item " + call.param(0));
        }
        List<Map<String, String>> combinations = combinations(master);
        for (int i = 0; i < combinations.size(); i++) {
            boolean fits = true;
            for (Map.Entry<String, String> option : combinations.get(i).entrySet()) {
                String asked = call.query(option.getKey());
                fits &= asked == null || asked.equals(option.getValue());
            }
            if (fits) {
                return Reply.json(view(master, i));
            }
        }
        return Reply.empty();
    }

    Reply itemByUrl(Call call) {
        String url = StubApiServer.anyStr(call.jsonObject(), "userFriendlyUrl");
        JsonObject master = byUrl(url);
        if (master == null) {
            throw notFound("Item at " + url);
        }
        return Reply.json(view(master, 0));
    }

    /**
     * The item whose Url ends the given link (a path, or a whole share link).
     */
    JsonObject byUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url.replaceAll("^https?://[^/]*", "").replaceAll("^/+|/+$", "");
        for (JsonObject item : mItems.values()) {
            String itemPath = str(item, "Url").replaceAll("^/+", "");
            if (!path.isEmpty() && (path.equals(itemPath) || path.endsWith("/" + itemPath))) {
                return item;
            }
        }
        return null;
    }

    Reply relatedItems(Call call) {
        JsonObject master = master(call.param(0));
        if (master == null) {
            throw notFound("Item " + call.param(0));
        }
        List<JsonObject> related = itemsOf(str(master, "CatalogId"), "Catalog");
        related.remove(master);
        related.sort(order("Popularity", "Descending"));
        return Reply.json(paged(views(related), call));
    }

    Reply itemPictures(Call call) {
        JsonObject item = view(call.param(0));
        if (item == null) {
            throw notFound("Item " + call.param(0));
        }
        return Reply.json(item.get("Pictures"));
    }

    /**
     * Items changed since a date, of a category or all (the sales app's offline copy).
     */
    Reply offlineItems(Call call) {
        List<JsonObject> items = itemsOf(call.query("categoryId"), call.query("categoryType"));
        String since = call.query("modifiedSince");
        if (since == null) {
            since = call.query("modifiedDate");
        }
        if (since != null && !since.equals("null")) {
            final String from = since;
            items.removeIf(item -> str(item, "ModifiedDate").compareTo(from) < 0);
        }
        return Reply.json(paged(views(items), call));
    }

    /**
     * No item is ever removed from this catalogue.
     */
    Reply deletedItems(Call call) {
        return Reply.json(new JsonArray());
    }

    /**
     * Builds the CatalogItem JSON of one variant of a master item.
     */
    private JsonObject view(JsonObject item, int variant) {
        String id = str(item, "Id");
        List<Map<String, String>> combinations = combinations(item);
        JsonArray scales = item.getAsJsonArray("VariantScale");
        double scale = scales == null ? 1 : scales.get(variant).getAsDouble();
        String variantId = combinations.size() > 1 ? id + "-" + (variant + 1) : id;

        JsonArray materials = new JsonArray();
        JsonArray priceComponents = new JsonArray();
        double price = 0;
        double weight = 0;
        for (JsonObject used : objects(item.get("Materials"))) {
            JsonObject material = material(str(used, "Material"));
            JsonObject materialVariant = materialVariant(material, str(used, "Variant"));
            double usedWeight = Math.round(num(used, "Weight", 0) * scale * 100) / 100.0;
            double rate = num(materialVariant, "UnitPrice", 0);
            JsonArray attributeValues = new JsonArray();
            for (JsonObject attribute : objects(materialVariant.get("AttributeValueModels"))) {
                JsonObject value = attribute.deepCopy();
                value.addProperty("AttributeWeight", usedWeight);
                attributeValues.add(value);
            }
            materials.add(obj("MaterialName", str(material, "Name"), "MasterMaterialId", str(material, "Id"),
                    "Weight", usedWeight, "AttributeValues", attributeValues));
            priceComponents.add(obj("Name", str(material, "Name") + " " + str(materialVariant, "Name"),
                    "Value", Math.round(usedWeight * rate), "Weight", usedWeight,
                    "Rate", Math.round(rate) + "/" + str(material, "Unit")));
            price += usedWeight * rate;
            if ("g".equals(str(material, "Unit"))) {
                weight += usedWeight;
            }
        }
        double making = num(item, "MakingCharges", 0);
        priceComponents.add(obj("Name", "Making charges", "Value", making));
        double originalPrice = Math.round(price + making);
        double sellingPrice = Math.round(originalPrice * (100 - num(item, "DiscountPercent", 0)) / 100);

        JsonArray displayPictures = new JsonArray();
        for (int i = 1; i <= num(item, "Images", 1); i++) {
            String url = image(id + "-" + i);
            displayPictures.add(obj("PictureUrl", url, "Thumbnail", thumbnail(url), "MediaContentType", "Image"));
        }
        JsonArray pictures = new JsonArray();
        JsonObject tryOn = item.getAsJsonObject("TryOn");
        if (tryOn != null) {
            // the jewel picture is 400 px square; its marker is where it meets the body
            boolean hangs = !"Wrist".equals(str(tryOn, "Feature"));
            pictures.add(obj("PictureUrl", image(id + "-tryon"), "Angle", str(tryOn, "Angle"),
                    "TargetFeatureType", str(tryOn, "Feature"), "ScaleFactor", 1.0,
                    "PrimaryMarkerLeftOffset", 200.0, "PrimaryMarkerTopOffset", hangs ? 20.0 : 200.0,
                    "SecondaryMarkerLeftOffset", 200.0, "SecondaryMarkerTopOffset", hangs ? 380.0 : 200.0));
        }
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, JsonElement> attribute : item.getAsJsonObject("Attributes").entrySet()) {
            attributes.add(obj("Name", attribute.getKey(), "Value", attribute.getValue().getAsString(), "Type", "Picklist"));
        }
        JsonArray tags = new JsonArray();
        for (JsonElement tagId : item.getAsJsonArray("TagIds")) {
            JsonObject tag = tag(tagId.getAsString());
            tags.add(obj("Id", str(tag, "Id"), "Name", str(tag, "Name"), "DisplayName", str(tag, "DisplayName"),
                    "Thumbnail", tag.get("Thumbnail")));
        }
        JsonArray variants = new JsonArray();
        for (int i = 0; i < combinations.size(); i++) {
            JsonArray options = new JsonArray();
            combinations.get(i).forEach((name, value) -> options.add(obj("AttributeName", name, "Value", value)));
            variants.add(obj("VariantId", combinations.size() > 1 ? id + "-" + (i + 1) : id,
                    "SKU", sku(item, i), "Default", i == 0, "VariantAttributes", options));
        }
        JsonArray variantAttributes = new JsonArray();
        JsonObject variantOptions = item.getAsJsonObject("VariantOptions");
        if (variantOptions != null) {
            for (Map.Entry<String, JsonElement> axis : variantOptions.entrySet()) {
                JsonArray options = new JsonArray();
                axis.getValue().getAsJsonArray().forEach(value -> options.add(obj("Name", value.getAsString())));
                variantAttributes.add(obj("Name", axis.getKey(), "Value", combinations.get(variant).get(axis.getKey()),
                        "Options", options));
            }
        }
        JsonObject catalog = mCategoriesById.get(str(item, "CatalogId"));
        List<JsonObject> reviews = mReviews.getOrDefault(id, new ArrayList<>());
        double rating = 0;
        for (JsonObject review : reviews) {
            rating += num(review, "Rating", 0) / reviews.size();
        }

        return obj("Id", variantId, "MasterId", id, "Url", str(item, "Url"), "Code", str(item, "Code"),
                "SKU", sku(item, variant), "Name", str(item, "Name"), "Description", str(item, "Description"),
                "ModifiedDate", str(item, "ModifiedDate"),
                "Catalog", obj("Id", str(catalog, "CategoryId"), "Name", str(catalog, "Name"), "DisplayName", str(catalog, "Name")),
                "DisplayPictures", displayPictures, "Pictures", pictures, "Thumbnail", thumbnail(image(id + "-1")),
                "OriginalPrice", originalPrice, "Price", sellingPrice, "PriceComponents", priceComponents,
                "Weight", Math.round(weight * 100) / 100.0, "Materials", materials, "HasTryOnPicture", tryOn != null,
                "Attributes", attributes, "Tags", tags, "RatingCount", Math.round(rating * 10) / 10.0,
                "ReviewedCount", reviews.size(), "SoldCount", (int) num(item, "SoldCount", 0),
                "InventoryPolicy", str(item, "InventoryPolicy"), "InventoryCount", (int) num(item, "InventoryCount", 0),
                "Variants", variants,
                "VariantAttributes", variantAttributes);
    }

    /**
     * Every combination of the item's variant options, in data order (one empty one without).
     */
    private static List<Map<String, String>> combinations(JsonObject item) {
        List<Map<String, String>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        JsonObject variantOptions = item.getAsJsonObject("VariantOptions");
        if (variantOptions != null) {
            for (Map.Entry<String, JsonElement> axis : variantOptions.entrySet()) {
                List<Map<String, String>> next = new ArrayList<>();
                for (Map<String, String> combination : combinations) {
                    for (JsonElement value : axis.getValue().getAsJsonArray()) {
                        Map<String, String> extended = new LinkedHashMap<>(combination);
                        extended.put(axis.getKey(), value.getAsString());
                        next.add(extended);
                    }
                }
                combinations = next;
            }
        }
        return combinations;
    }

    private static String sku(JsonObject item, int variant) {
        return combinations(item).size() > 1 ? str(item, "Code") + "-" + String.join("-", combinations(item).get(variant).values())
                : str(item, "Code");
    }

    /**
     * Which variant an id or SKU names, or -1.
     */
    private static int variantIndex(JsonObject item, String id, String sku) {
        int count = combinations(item).size();
        for (int i = 0; i < count; i++) {
            String variantId = count > 1 ? str(item, "Id") + "-" + (i + 1) : str(item, "Id");
            if ((sku != null && !sku.isEmpty()) ? sku.equals(sku(item, i)) : variantId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    JsonObject material(String id) {
        for (JsonObject material : mMaterials) {
            if (str(material, "Id").equals(id)) {
                return material;
            }
        }
        throw new IllegalStateException("items.json names an unknown material " + id);
    }

    static JsonObject materialVariant(JsonObject material, String name) {
        for (JsonObject variant : objects(material.get("Variants"))) {
            if (str(variant, "Name").equals(name)) {
                return variant;
            }
        }
        throw new IllegalStateException("items.json names an unknown variant " + name);
    }

    private JsonObject tag(String id) {
        for (JsonObject tag : mTags) {
            if (str(tag, "Id").equals(id)) {
                return tag;
            }
        }
        throw new IllegalStateException("items.json names an unknown tag " + id);
    }

    private String image(String name) {
        return mServer.getHttpsUrl() + "images/" + name + ".png";
    }

    private static JsonObject thumbnail(String url) {
        return obj("ExtraSmall", url, "Small", url, "Medium", url, "Large", url, "ExtraLarge", url);
    }

    // ---- search -----------------------------------------------------------------------------

    /**
     * Faceted search: the category's items that hold every word of the search term and pass the
     * facet criteria, sorted and paged, with facet groups (each attribute's values with their
     * counts, and the price range in bands) worked out from the category's items that hold the term.
     */
    Reply search(Call call) {
        JsonObject criteria = call.json().isJsonObject() ? call.jsonObject() : new JsonObject();
        List<JsonObject> matching = itemsOf(call.param(0), call.query("categoryType"));
        String term = str(criteria, "SearchTerm");
        if (term != null && !term.trim().isEmpty()) {
            for (String word : term.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                matching.removeIf(item -> !searchText(item).contains(word));
            }
        }
        List<JsonObject> criteriaList = objects(criteria.get("FacetsCriteria"));
        List<JsonObject> found = new ArrayList<>(matching);
        double appliedMin = -1;
        double appliedMax = -1;
        for (JsonObject facet : criteriaList) {
            String key = str(facet, "Key");
            List<JsonObject> values = objects(facet.get("Values"));
            if ("Number".equals(str(facet, "Type")) || "Price".equals(key)) {
                // An item passes when its price is within any of the chosen ranges.
                List<JsonObject> ranges = values.isEmpty() ? Collections.singletonList(new JsonObject()) : values;
                List<double[]> bounds = new ArrayList<>();
                for (JsonObject range : ranges) {
                    double[] bound = {num(range, "From", num(facet, "MinValue", 0)),
                            num(range, "To", num(facet, "MaxValue", Double.MAX_VALUE))};
                    bounds.add(bound);
                    appliedMin = appliedMin < 0 ? bound[0] : Math.min(appliedMin, bound[0]);
                    appliedMax = Math.max(appliedMax, bound[1]);
                }
                found.removeIf(item -> bounds.stream().noneMatch(b -> sellingPrice(item) >= b[0] && sellingPrice(item) <= b[1]));
            } else if (!values.isEmpty()) {
                found.removeIf(item -> {
                    String value = attribute(item, key);
                    for (JsonObject wanted : values) {
                        String wantedValue = str(wanted, "Value");
                        if (value != null && value.equalsIgnoreCase(wantedValue)) {
                            return false;
                        }
                    }
                    return true;
                });
            }
        }
        found.sort(order(str(criteria, "OrderBy"), str(criteria, "Order")));

        JsonArray facetGroups = new JsonArray();
        Map<String, Map<String, Integer>> counts = new TreeMap<>();
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject item : matching) {
            for (Map.Entry<String, JsonElement> attribute : item.getAsJsonObject("Attributes").entrySet()) {
                counts.computeIfAbsent(attribute.getKey(), k -> new TreeMap<>())
                        .merge(attribute.getValue().getAsString(), 1, Integer::sum);
            }
            min = Math.min(min, sellingPrice(item));
            max = Math.max(max, sellingPrice(item));
        }
        for (Map.Entry<String, Map<String, Integer>> group : counts.entrySet()) {
            JsonArray facets = new JsonArray();
            group.getValue().forEach((value, count) ->
                    facets.add(obj("Name", value, "Count", count, "Value", obj("Value", value))));
            facetGroups.add(obj("Key", group.getKey(), "Name", group.getKey(), "Type", "Picklist", "Facets", facets));
        }
        if (!matching.isEmpty()) {
            min = Math.floor(min);
            max = Math.ceil(max);
            // The price range in four bands of equal width (prices are whole numbers), each a
            // facet holding its own range and the count of items in it.
            JsonArray facets = new JsonArray();
            double width = Math.max(1, Math.ceil((max - min + 1) / 4));
            for (double from = min; from <= max; from += width) {
                double bandFrom = from;
                double bandTo = Math.min(from + width - 1, max);
                long count = matching.stream().filter(item -> sellingPrice(item) >= bandFrom && sellingPrice(item) <= bandTo).count();
                if (count > 0) {
                    facets.add(obj("Name", (long) bandFrom + " - " + (long) bandTo, "Count", count,
                            "Value", obj("From", bandFrom, "To", bandTo)));
                }
            }
            facetGroups.add(obj("Key", "Price", "Name", "Price", "Type", "Number", "MinValue", min, "MaxValue", max,
                    "AppliedMinValue", appliedMin < 0 ? min : appliedMin, "AppliedMaxValue", appliedMax < 0 ? max : appliedMax,
                    "Facets", facets));
        }
        return Reply.json(obj("FacetGroups", facetGroups, "Items", paged(views(found), call)));
    }

    private String searchText(JsonObject item) {
        StringBuilder text = new StringBuilder();
        text.append(str(item, "Name")).append(' ').append(str(item, "Description")).append(' ')
                .append(str(item, "Code")).append(' ').append(str(mCategoriesById.get(str(item, "CatalogId")), "Name"));
        for (JsonElement value : item.getAsJsonObject("Attributes").entrySet().stream()
                .map(Map.Entry::getValue).toArray(JsonElement[]::new)) {
            text.append(' ').append(value.getAsString());
        }
        for (JsonElement tagId : item.getAsJsonArray("TagIds")) {
            text.append(' ').append(str(tag(tagId.getAsString()), "DisplayName"));
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static String attribute(JsonObject item, String name) {
        for (Map.Entry<String, JsonElement> attribute : item.getAsJsonObject("Attributes").entrySet()) {
            if (attribute.getKey().equalsIgnoreCase(name)) {
                return attribute.getValue().getAsString();
            }
        }
        return null;
    }

    private double sellingPrice(JsonObject item) {
        return num(view(item, 0), "Price", 0);
    }

    /**
     * Orders by ModifiedDate, Price or Popularity (items sold), descending unless Ascending.
     */
    private Comparator<JsonObject> order(String orderBy, String order) {
        Comparator<JsonObject> comparator;
        if ("Price".equals(orderBy)) {
            comparator = Comparator.comparingDouble(this::sellingPrice);
        } else if ("Popularity".equals(orderBy)) {
            comparator = Comparator.comparingDouble(item -> num(item, "SoldCount", 0));
        } else {
            comparator = Comparator.comparing(item -> str(item, "ModifiedDate"));
        }
        return "Ascending".equals(order) ? comparator : comparator.reversed();
    }

    // ---- try-cart tags ----------------------------------------------------------------------

    Reply tryCartTags(Call call) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : mTags) {
            if (bool(tag, "ShowInTryCart")) {
                JsonObject view = tag.deepCopy();
                view.addProperty("CatalogItemCount", tryableItems(str(tag, "Id")).size());
                tags.add(view);
            }
        }
        return Reply.json(tags);
    }

    Reply tryCartTagItems(Call call) {
        return Reply.json(paged(views(tryableItems(call.param(0))), call));
    }

    private List<JsonObject> tryableItems(String tagId) {
        List<JsonObject> items = itemsOf(tagId, "Tag");
        items.removeIf(item -> !item.has("TryOn"));
        return items;
    }

    // ---- delivery ---------------------------------------------------------------------------

    /**
     * true when a delivery area starts the pincode and the price is within the deliverable limit.
     */
    Reply checkPincode(Call call) {
        String pincode = call.query("pincode");
        double price;
        try {
            price = Double.parseDouble(call.query("price"));
        } catch (RuntimeException e) {
            throw badRequest("price", "price must be a number");
        }
        boolean deliverable = false;
        for (JsonElement prefix : mTenantData.getAsJsonArray("DeliveryPincodePrefixes")) {
            deliverable |= pincode != null && pincode.matches("\\d{6}") && pincode.startsWith(prefix.getAsString());
        }
        return Reply.value(deliverable && price <= num(mTenantData, "MaxDeliverablePrice", Double.MAX_VALUE));
    }

    // ---- reviews ----------------------------------------------------------------------------

    Reply reviews(Call call) {
        JsonObject master = master(call.param(0));
        if (master == null) {
            throw notFound("Item " + call.param(0));
        }
        return Reply.json(paged(new ArrayList<>(mReviews.getOrDefault(str(master, "Id"), new ArrayList<>())), call));
    }

    Reply postReview(Call call) {
        return Reply.value(addReview(call, call.param(0)));
    }

    /**
     * A review of the item in the itemId query, posted for a user (the sales app's form).
     */
    Reply postUserReview(Call call) {
        return Reply.value(addReview(call, call.query("itemId")));
    }

    private String addReview(Call call, String itemId) {
        StubAccounts.Account author = mServer.mAccounts.user(call);
        JsonObject master = master(itemId);
        if (master == null) {
            throw notFound("Item " + itemId);
        }
        JsonObject body = call.jsonObject();
        double rating = num(body, "Rating", 0);
        if (rating < 1 || rating > 5) {
            throw badRequest("Rating", "Give a rating from 1 to 5");
        }
        String post = str(body, "Post");
        if (post == null || post.trim().isEmpty()) {
            throw badRequest("Post", "Write a few words about the item");
        }
        JsonObject review = obj("Title", str(body, "Title"), "Post", post.trim(), "Rating", rating,
                "ReviewDate", str(body, "ReviewDate") != null ? str(body, "ReviewDate") : now(), "IsApproved", true,
                "ItemId", str(master, "Id"), "AuthorId", author.mId,
                "Author", obj("FirstName", author.firstName(), "LastName", str(author.mProfile, "LastName")));
        mReviews.computeIfAbsent(str(master, "Id"), k -> new ArrayList<>()).add(0, review);
        return "Review posted successfully.";
    }

    /**
     * The reviews one user wrote.
     */
    Reply userReviews(Call call) {
        StubAccounts.Account user = mServer.mAccounts.pathUser(call);
        List<JsonObject> written = new ArrayList<>();
        for (List<JsonObject> reviews : mReviews.values()) {
            for (JsonObject review : reviews) {
                if (user.mId.equals(str(review, "AuthorId"))) {
                    written.add(review);
                }
            }
        }
        return Reply.json(paged(written, call));
    }
}
