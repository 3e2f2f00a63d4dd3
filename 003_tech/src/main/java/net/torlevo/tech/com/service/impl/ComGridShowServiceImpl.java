/*
 * Saves and reads each user's column layout for a grid, identified by menu id and grid id, and
 * overlays role-based column privileges that force columns to be hidden. A save deletes the
 * current user's stored rows before writing the new list, and reset deletes them. When listing,
 * saved rows whose property has a privilege entry are marked hidden. With no saved rows, only the
 * privilege entries are returned.
 */
package net.torlevo.tech.com.service.impl;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import net.torlevo.tech.com.entity.ComGridShow;
import net.torlevo.tech.com.service.ComGridShowService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthRoleColumnPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ComGridShowServiceImpl implements ComGridShowService {
    @Override
    @Transactional
    public void save(String menuId, String gridId, List<ComGridShow> gridLs) {
        String userId = HdUtils.getCurUser().getUserId();
        remove(menuId, gridId, userId);
        // Sorter values go 10, 20, 30 in list order, which keeps the incoming column order when
        // read back with "order by sorter".
        int index = 10;
        for (ComGridShow show : gridLs) {
            show.setShowId(HdUtils.genUuid());
            show.setSorter(index);
            show.setMenuId(menuId);
            show.setGridId(gridId);
            show.setUserId(userId);
            index += 10;
            JpaUtils.save(show);
        }

    }

    /**
     * Removes only the given user's rows for this menu and grid, leaving other users' layouts
     * alone.
     */
    private void remove(String menuId, String gridId, String userId) {
        String jpql = "delete from ComGridShow a where a.menuId=:menuId and a.gridId=:gridId and a.userId=:userId ";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("menuId", menuId);
        paramLs.addParam("gridId", gridId);
        paramLs.addParam("userId", userId);
        JpaUtils.execUpdate(jpql, paramLs);
    }

    @Override
    public void reset(String menuId, String gridId) {
        String userId = HdUtils.getCurUser().getUserId();
        remove(menuId, gridId, userId);
    }

    @Override
    public List<ComGridShow> gridShowLs(String menuId, String gridId) {

        //查询获取当前user的角色id集。
        AuthUser curUser = HdUtils.getCurUser();

        //查询权限列表表对应的字段权限
        List<AuthRoleColumnPrivilege> columnPrivileges = new ArrayList<>();
        String jpql2 = "select distinct a from AuthRoleColumnPrivilege a " +
                "where a.url = :url and a.roleId in :roleIds ";
        QueryParamLs paramLs2 = new QueryParamLs();
        paramLs2.addParam("url", StringUtils.trim(menuId));
        paramLs2.addParam("roleIds", curUser.getRoleIdLs());
        try {
            columnPrivileges = JpaUtils.findAll(jpql2, paramLs2);
        } catch (Exception e) {
            System.out.println("查询权限列控制出错。" + e.getMessage());
        }

        String jpql = "select a from ComGridShow a where a.menuId=:menuId and a.gridId=:gridId and a.userId=:userId order by a.sorter";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("menuId", menuId);
        paramLs.addParam("gridId", gridId);
        paramLs.addParam("userId", curUser.getUserId());
        //查询字段显示隐藏
        List<ComGridShow> gridShows = JpaUtils.findAll(jpql, paramLs);


        List<ComGridShow> result = new ArrayList<>();

        //字段权限转为隐藏显示
        if (!columnPrivileges.isEmpty()) {
            ComGridShow comGridShow;
            for (AuthRoleColumnPrivilege columnPrivilege : columnPrivileges) {
                comGridShow = new ComGridShow();
                comGridShow.setMenuId(menuId);
                // Sorter -999 places these privilege-only entries ahead of any user-sorted rows;
                // each is marked hidden by authority with authHide 1.
                comGridShow.setSorter(-999);
                comGridShow.setShowFlg("0");
                comGridShow.setAuthHide(1);
                comGridShow.setProperty(columnPrivilege.getColumnProp());
                result.add(comGridShow);
            }

        }
        //获取字段权限和字段显示二者交集
        if (!gridShows.isEmpty()) {
            for (ComGridShow gridShow : gridShows) {
                // Rows start out not hidden by authority and are switched to showFlg "0" and
                // authHide 1 only when a privilege entry has the same property.
                gridShow.setAuthHide(0);
                for (ComGridShow comGridShow : result) {
                    if (StringUtils.equals(gridShow.getProperty(), comGridShow.getProperty())) {
                        gridShow.setShowFlg("0");
                        gridShow.setAuthHide(1);
                        break;
                    }
                }

            }
            // Once the user has saved rows, the result holds only those rows, so privilege entries
            // whose property has no saved row are not returned.
            result = gridShows;
        }
        return result;

    }
}
