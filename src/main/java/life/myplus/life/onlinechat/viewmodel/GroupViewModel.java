/*
 * Gives group screens LiveData for a group's members, the public groups and a group's pending join
 * requests, all fetched from the view model's own GroupRepository.
 */
package life.myplus.life.onlinechat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.JoinGroupModel;
import life.myplus.life.onlinechat.repository.GroupRepository;

/**
 * One GroupRepository per ViewModel instance. Calls taking a groupId pass it through unchanged to
 * the repository.
 */
public class GroupViewModel extends ViewModel {

    /**
     * Package-private, set in the constructor and never replaced afterwards.
     */
    GroupRepository groupRepository;


    public GroupViewModel() {

        groupRepository = new GroupRepository();
    }

    public LiveData<List<User>> getGroupMembers(String groupId) {

        return groupRepository.getGroupMembers(groupId);

    }


    /**
     * The only call here that takes no group id.
     */
    public LiveData<List<GroupModel>> getPublicGroups() {

        return groupRepository.getPublicGroup();

    }

    public LiveData<List<JoinGroupModel>> getPendingGroupRequest(String groupId) {

        return groupRepository.getGroupRequestList(groupId);

    }


}
