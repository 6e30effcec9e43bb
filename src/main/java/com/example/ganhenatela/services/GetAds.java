package com.example.ganhenatela.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.ganhenatela.Api;
import com.example.ganhenatela.ServiceAPI;
import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Advertisement;
import com.example.ganhenatela.models.User;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs on each broadcast. Syncs the advertisements of the stored user and copies each one's image
 * into app-private storage.
 */
public class GetAds  extends BroadcastReceiver {
    UserDAO userDAO;
    UserAdvertisementDAO userAdvertisementDAO;
    User user;

    @Override
    public void onReceive(final Context context, Intent intent) {
        userDAO = new UserDAO(context);
        user = userDAO.getUser();
        // Id 0 means no user row exists, so nothing is requested.
        if(user.getId() != 0){
        Api api = ServiceAPI.createService(Api.class);
        userAdvertisementDAO = new UserAdvertisementDAO(context);

        // The request is asynchronous, so onReceive returns before any response arrives. The
        // broadcast is kept alive until the call ends.
        final Call<List<Advertisement>> advertisements_call = api.getAds(user.getId(), user.getToken());
        final PendingResult pendingResult = goAsync();

        // Use enqueue to send the request to the server.
        advertisements_call.enqueue(new Callback<List<Advertisement>>() {

            @Override
            public void onResponse(Call<List<Advertisement>> call, Response<List<Advertisement>> response) {

                // We got a successful answer
                if (response.isSuccessful()) {
                    AdvertisementDAO advertisementDAO = new AdvertisementDAO(context);
                    List<Advertisement> advertisements = response.body();

                    for (Advertisement advertisement : advertisements) {

                        // Unknown advertisements are inserted, and known ones are overwritten with
                        // the server copy.
                        if (!advertisementDAO.contain(advertisement.getId())) {
                            advertisementDAO.insert(advertisement);
                        } else {
                            advertisementDAO.update(advertisement);
                        }

                        //Retorna um array com todos os ids dos anuncios fornecidos por esse anúncio
                        Integer[] provisioneds = userAdvertisementDAO.getProvisionedsByAdvertismenet(advertisement.getId());

                        // List of user advertisements IDs of this advertisement.
                        int[] ids = advertisement.getUserAdvertisementsIds();
                        // Each int is boxed for contains, so Integer.equals matches by value, e.g.
                        // 42 matches a stored 42.
                        for (int id : ids) {

                            //Procura o id no array a partir do userAdvertismentsIds recebido pelo servidor,
                            // se não achar faz o insert. Pois esse anúncio é um novo provisionado.
                            if (!Arrays.asList(provisioneds).contains(id)) {
                                userAdvertisementDAO.insert(advertisement.getId(), id);
                            }

                        }

                            // The image goes to app-private storage, which needs no permission.
                            // Retrofit runs this callback on the main thread, so the blocking
                            // download runs on a thread of its own.
                            new Thread(() -> {
                                //Get image against id
                                URL url = null;
                                HttpURLConnection connection = null;
                                try {
                                    // image_dir is appended as a path to the fixed host.
                                    url = new URL("https://api.service.example" + advertisement.getImage_dir());

                                connection = (HttpURLConnection) url.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                    InputStream input = connection.getInputStream();

                                DataInputStream in = new DataInputStream(input);
                                byte[] bufferByte = new byte[1024];
                                File storage = context.getFilesDir();
                                // The name is the advertisement id plus the extension after the
                                // last dot, e.g. id 12 and "/img/banner.png" give "12.png".
                                // image_dir must contain a dot.
                                File file = new File(storage, advertisement.getId() + advertisement.getImage_dir().substring(advertisement.getImage_dir().lastIndexOf(".")));
                                try (in; FileOutputStream fos = new FileOutputStream(file)) {
                                    // The stream has already created the file or truncated it,
                                    // so each sync overwrites the image and createNewFile returns
                                    // false.
                                    file.createNewFile();
                                    // Read the bytes in chunks of 1024.
                                    int read = 0;
                                    // read returns -1 at end of stream and never 0 for this
                                    // non-empty buffer.
                                    while ((read = in.read(bufferByte)) > 0) {
                                        fos.write(bufferByte, 0, read);
                                    }

                                    fos.close();
                                    // The stored path changes only after the whole file is
                                    // written, so a write failure keeps the previous path.
                                    advertisementDAO.updateImageDir(advertisement.getId(), file);
                                } catch (Exception e) {
                                    // The failure is logged. Other advertisements download on
                                    // their own threads.
                                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                                }
                                } catch (IOException e) {
                                    System.out.println(e);
                                } finally {
                                    if (connection != null) connection.disconnect();
                                }
                            }).start();

                    }
                }
                pendingResult.finish();

            }

            @Override
            public void onFailure(Call<List<Advertisement>> call, Throwable t) {
                pendingResult.finish();
                return;
            }

        });
    }
        return;
    }
}
