/*
 * Serves user-list screens with LiveData from a single UserListRepository: all users, users
 * matching a search name, friend requests and the friends list. Each getter only forwards to the
 * repository, so any caching or refresh behaviour belongs to the repository.
 */
package life.myplus.life.onlinechat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.FriendRequestModel;
import life.myplus.life.onlinechat.repository.UserListRepository;

public class UserListViewModel extends ViewModel {

    private UserListRepository userListRepository;

    public UserListViewModel() {
        userListRepository = new UserListRepository();
    }


    public LiveData<List<User>> getAllUsers() {
        return userListRepository.getUsersList();
    }



    /**
     * searchName reaches the repository as given, with no trimming or null check here.
     */
    public LiveData<List<User>> getSearchUser(String searchName) {
        return userListRepository.getSearchUser(searchName);
    }


    public LiveData<List<FriendRequestModel>> getFriendRequest(){

        return userListRepository.getFriendRequest();

    }

    public LiveData<List<FriendListModel>> getFriendsList(){

        return userListRepository.getFriendList();

    }

}
