package Operations;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.SearchMedicineEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one product's details by id from the "products" endpoint ({ProductId,
 * APIFor:"ProductDetails"}). The result is the reply body, a MedicinePriceDetails JSON object (Id,
 * Name, ShortDescription, PriceValue, Discount, ColorCode, Category, CategoryList,
 * ManufacturerList, ManufactureName, RelatedProducts, ProductBase64, ...), or "" on a reply other
 * than 200 or an error. Callers wait for it with execute().get().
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
        String output = "";
        try {
            URL url = new URL(MedicineMainActivity.TEST_API + "products");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == 200) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    output = output + line;
                }
            }
        } catch (Exception e) {
            Log.d("GetMedicineDescriptions", "Error:" + e.getMessage());
        }
        return output;
    }
}
