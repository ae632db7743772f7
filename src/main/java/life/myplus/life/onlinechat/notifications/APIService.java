package life.myplus.life.onlinechat.notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The push service's send call: a Sender posted as JSON.
 */
public interface APIService {

    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
