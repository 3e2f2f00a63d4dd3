/*
 * Writes one login-history row for the user stored in the session and finds a user's newest
 * successful row of a given kind. login must run after the user is put in the session, because it
 * reads the user's fields with no null check. It fills the row from three sources: the user's id,
 * name and browser; getTerminal's class from the User-Agent; and ServletUtil's client IP. The row
 * is then saved through JpaUtils. findRecentLogin reads these rows back with the same inoutId and
 * successId values.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysLoginHist;
import net.torlevo.tech.privilege.service.SysLoginHistService;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.ServletUtil;

import org.springframework.stereotype.Component;

@Component
public class SysLoginHistServiceImpl implements SysLoginHistService {

    @Override
    public void login() {
        AuthUser user = HdUtils.getCurUser();
        SysLoginHist sysLoginHist = new SysLoginHist();
        sysLoginHist.setId(HdUtils.genUuid());
        sysLoginHist.setUserId(user.getUserId());
        sysLoginHist.setUserNam(user.getName());
        sysLoginHist.setLoginTim(HdUtils.getDateTime());
        sysLoginHist.setTerminal(getTerminal());
        sysLoginHist.setIp(ServletUtil.getIpAddr());
        sysLoginHist.setBrowser(user.getBrowser());
        // Both flags are set to "1". findRecentLogin only returns rows with successId '1', so a
        // row saved here is found when it is asked for inoutId "1".
        sysLoginHist.setInoutId("1");
        sysLoginHist.setSuccessId("1");
        JpaUtils.save(sysLoginHist);
    }

    /**
     * 按请求的 User-Agent：含 ipad 或 tablet 为 T（平板），含 mobile、android 或 iphone 为 M（移动），其余为 P（电脑）
     */
    @Override
    public String getTerminal() {
        HttpServletRequest request = ServletUtil.getRequest();
        // Outside a request, for example on a background thread, or when the header is absent, the
        // terminal falls back to "P".
        String userAgent = request == null ? null : request.getHeader("User-Agent");
        if (userAgent == null) {
            return "P";
        }
        userAgent = userAgent.toLowerCase();
        // The tablet check comes first, so the order matters: an agent string that contains both
        // "tablet" and "mobile" yields "T", not "M".
        if (userAgent.contains("ipad") || userAgent.contains("tablet")) {
            return "T";
        }
        if (userAgent.contains("mobile") || userAgent.contains("android") || userAgent.contains("iphone")) {
            return "M";
        }
        return "P";
    }

    @Override
    public SysLoginHist findRecentLogin(String inoutId, String userId) {
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("inoutId", inoutId);
        paramLs.addParam("userId", userId);
        // Rows are sorted newest loginTim first, so the first element is the latest match. With no
        // match the method returns null.
        List<SysLoginHist> histLs = JpaUtils.findAll("select a from SysLoginHist a where a.inoutId = :inoutId and a.userId = :userId and a.successId = '1' order by a.loginTim desc", paramLs);
        if (histLs.size() > 0) {
            return histLs.get(0);
        }
        return null;
    }
}
