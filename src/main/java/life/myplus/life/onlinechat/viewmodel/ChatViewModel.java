/*
 * Exposes two chat LiveData streams from a ChatRepository created with the view model: the chat
 * list and the recent chat details, each returned exactly as the repository supplies it.
 */
package life.myplus.life.onlinechat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import life.myplus.life.onlinechat.model.LastMessageModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.repository.ChatRepository;

public class ChatViewModel extends ViewModel {

    private ChatRepository chatRepository;

    public ChatViewModel() {
        chatRepository = new ChatRepository();
    }




    public LiveData<List<LastMessageModel>> getUserList() {
        return chatRepository.getChatList();
    }

    public LiveData<List<RecentMessageModel>> getRecentChats() {
        return chatRepository.getChatsDetails();
    }

}
