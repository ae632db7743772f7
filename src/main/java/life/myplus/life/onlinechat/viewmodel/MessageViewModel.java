/*
 * Supplies a conversation's chat messages as LiveData, forwarding both user ids, the image URL and
 * the paging values currentPage and itemPos unchanged to a MessageRepository owned by the view
 * model.
 */
package life.myplus.life.onlinechat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.onlinechat.repository.MessageRepository;

public class MessageViewModel extends ViewModel {

    private MessageRepository messageRepository;

    public MessageViewModel() {
        messageRepository = new MessageRepository();
    }

    public LiveData<List<ChatModel>> getChats( String currentUserId,String userId, String imageUrl,int currentPage,int itemPos) {
       return messageRepository.getChats(currentUserId,userId, imageUrl,currentPage,itemPos);
    }

}
