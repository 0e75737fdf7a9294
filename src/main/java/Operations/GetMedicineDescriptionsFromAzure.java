package Operations;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.SearchMedicineEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Fetches one product's details by id from the "products" endpoint ({ProductId,
 * APIFor:"ProductDetails"}). The result is the reply body, a MedicinePriceDetails JSON object (Id,
 * Name, ShortDescription, PriceValue, Discount, ColorCode, Category, CategoryList,
 * ManufacturerList, ManufactureName, RelatedProducts, ProductBase64, ...), or "" on a reply other
 * than 200 or an error. Callers take it in onPostExecute.
 */
public class GetMedicineDescriptionsFromAzure extends AsyncTask<String, String, String> {

    Activity activity;
    String productId;
    String json;

    public GetMedicineDescriptionsFromAzure(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
        SearchMedicineEntity request = new SearchMedicineEntity();
        request.ProductId = productId;
        request.APIFor = "ProductDetails";
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        json = gson.toJson(request);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "products", "POST", json, 15000, 15000);
        } catch (Exception e) {
            Log.d("GetMedicineDescriptions", "Error:" + e.getMessage());
        }
        return "";
    }
}
