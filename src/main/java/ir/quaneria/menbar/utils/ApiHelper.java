/*
 * Holds the API endpoint URLs and builds filtered list URLs. For example,
 * getApiSokhanranisCollectionUrl(7) gives API_SOKHANRANIS_URL followed by "?collection=7".
 */
package ir.quaneria.menbar.utils;

public class ApiHelper {

    public static final String API_COLLECTION_URL = "http://api.example/api/collections/";
    public static final String API_SOKHANRANS_URL = "http://api.example/api/sokhanrans/";
    public static final String API_SOKHANRANIS_URL = "http://api.example/api/sokhanranis/";
    public static final String API_BASE_URL = "http://api.example/api/";

    public static String getApiSokhanranisCollectionUrl(int collectionId) {
        return API_SOKHANRANIS_URL + "?collection=" + String.valueOf(collectionId);
    }

    public static String getApiSokhanranCollectionsUrl(int sokhanranId) {
        return API_COLLECTION_URL + "?sokhanran=" + String.valueOf(sokhanranId);
    }
}
