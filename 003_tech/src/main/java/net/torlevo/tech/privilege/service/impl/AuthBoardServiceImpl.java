/*
 * Manages board layouts, each stored as an AuthBoard header with AuthBoardDetail rows. A user's
 * own board is keyed by doType "1" and the current user's id, and the shared default board by
 * doType "2" and doId "-1". Reads return the user's details when any exist and the default's
 * otherwise. In both cases init fills each detail's URL and title from its AuthPrivilege. Saving
 * either kind first deletes the existing board and its details, then inserts a new board with a
 * fresh UUID and the given details pointing at it.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthBoard;
import net.torlevo.tech.privilege.entity.AuthBoardDetail;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.service.AuthBoardService;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AuthBoardServiceImpl implements AuthBoardService {

    @Autowired
    AuthPrivilegeService authPrivilegeService;

    @Override
    public List<AuthBoardDetail> findMyBoard() {
        String findUser =
                "select a from AuthBoardDetail a join AuthBoard b where a.boardId=b.boardId and b.doType=:doType and b.doId=:doId";
        QueryParamLs userParamLs = new QueryParamLs();
        userParamLs.addParam("doType" , "1");
        userParamLs.addParam("doId" , HdUtils.getCurUser().getUserId());

        List<AuthBoardDetail> userRsLs = JpaUtils.findAll(findUser , userParamLs);
        // Any detail row for the user wins. With none, including a user board that has no details,
        // the shared default is returned instead.
        if (userRsLs.size() > 0) {
            return init(userRsLs);
        } else {
            return findDefault();
        }
    }

    @Override
    public List<AuthBoardDetail> findDefault() {
        // Joining AuthPrivilege keeps only details whose menuId matches a privilege id, a filter
        // the user query in findMyBoard does not apply.
        String findRole =
                "select a from AuthBoardDetail a join AuthPrivilege p join AuthBoard b where a.boardId=b.boardId and a.menuId=p.privilegeId and b.doType=:doType and b.doId=:doId";

        QueryParamLs roleParamLs = new QueryParamLs();
        roleParamLs.addParam("doType" , "2");
        roleParamLs.addParam("doId" , "-1");
        List<AuthBoardDetail> roleDetailLs = JpaUtils.findAll(findRole , roleParamLs);

        return init(roleDetailLs);
    }

    private List<AuthBoardDetail> init(List<AuthBoardDetail> detailLs) {

        // This makes one privilege lookup per detail. The URL and title are set on the loaded
        // entities, and those entities are what callers receive.
        for (AuthBoardDetail detail : detailLs) {
            AuthPrivilege privilege = authPrivilegeService.findone(detail.getMenuId());
            detail.setUrlPath(privilege.getUrl());
            detail.setTitle(privilege.getText());
        }
        return detailLs;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reset() {
        String curUser = "select a from AuthBoard a where a.doType=:doType and a.doId=:doId";
        QueryParamLs curParam = new QueryParamLs();
        curParam.addParam("doType" , "1");
        curParam.addParam("doId" , HdUtils.getCurUser().getUserId());
        List<AuthBoard> boardLs = JpaUtils.findAll(curUser , curParam);
        if (boardLs.size() == 0) {
            return;
        }

        // Details are removed first by a bulk JPQL delete keyed on the first board found; the
        // board rows are then removed one by one.
        String delDetail = "delete from AuthBoardDetail a where a.boardId=:boardId";
        QueryParamLs userParamLs = new QueryParamLs();
        userParamLs.addParam("boardId" , boardLs.get(0).getBoardId());
        JpaUtils.execUpdate(delDetail , userParamLs);

        for (AuthBoard board : boardLs) {
            JpaUtils.remove(AuthBoard.class , board.getBoardId());
        }
    }

    @Override
    @Transactional
    public void saveMySet(List<AuthBoardDetail> detailLs) {
        // Clearing the old board runs inside this method's transaction, so the removal and the new
        // inserts commit or roll back together.
        this.reset();

        AuthBoard board = new AuthBoard();
        board.setBoardId(HdUtils.genUuid());
        board.setDoId(HdUtils.getCurUser().getUserId());
        board.setDoType("1");
        JpaUtils.save(board);

        // Every incoming detail gets a new UUID even if it already had one, so the list is always
        // inserted as new rows under the new board.
        for (AuthBoardDetail detail : detailLs) {
            detail.setDetailId(HdUtils.genUuid());
            detail.setBoardId(board.getBoardId());
            JpaUtils.save(detail);
        }
    }

    @Override
    @Transactional
    public void saveDefaultSet(List<AuthBoardDetail> detailLs) {
        this.removeDefault();
        AuthBoard board = new AuthBoard();
        board.setBoardId(HdUtils.genUuid());
        board.setDoId("-1");
        board.setDoType("2");
        JpaUtils.save(board);

        for (AuthBoardDetail detail : detailLs) {
            detail.setDetailId(HdUtils.genUuid());
            detail.setBoardId(board.getBoardId());
            JpaUtils.save(detail);
        }
    }

    public void removeDefault() {
        String curUser = "select a from AuthBoard a where a.doType=:doType and a.doId=:doId";
        QueryParamLs curParam = new QueryParamLs();
        curParam.addParam("doType" , "2");
        curParam.addParam("doId" , "-1");
        List<AuthBoard> boardLs = JpaUtils.findAll(curUser , curParam);
        if (boardLs.size() == 0) {
            return;
        }

        String delDetail = "delete from AuthBoardDetail a where a.boardId=:boardId";
        QueryParamLs userParamLs = new QueryParamLs();
        userParamLs.addParam("boardId" , boardLs.get(0).getBoardId());
        JpaUtils.execUpdate(delDetail , userParamLs);

        for (AuthBoard board : boardLs) {
            JpaUtils.remove(AuthBoard.class , board.getBoardId());
        }
    }

}
