/*
 * Authenticates a user by password, by a stored token or by a face check, then prepares the
 * logged-in AuthUser for the session. Password login checks the captcha kept in the Shiro session
 * unless told to skip it, looks up the account, logs in through Shiro and then rejects bad account
 * states found by validateUser. init fills in roles, the admin flag, a token, hidden buttons, IP
 * and browser, and clears the realm's cached authorization. Each successful login path stores the
 * user on the current thread through HdUtils.setCurUser. The class also maps recognised speech to
 * a menu id and saves AuthPrivilege records.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.fileupload.entity.ComFileUpload;
import net.torlevo.tech.com.entity.VocWordSigleBean;
import net.torlevo.tech.com.service.ComFaceRecService;
import net.torlevo.tech.com.util.VocCompare;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.controller.LoginResult;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysLoginHist;
import net.torlevo.tech.privilege.filter.HdRealm;
import net.torlevo.tech.privilege.service.AuthResourceService;
import net.torlevo.tech.privilege.service.AuthRoleService;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.privilege.service.PrivilegeVueService;
import net.torlevo.tech.privilege.service.SysLoginHistService;
import net.torlevo.tech.util.HdTokenUtils;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.ServletUtil;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class PrivilegeVueServiceImpl implements PrivilegeVueService {

    @Autowired
    private AuthUserService authUserService;

    @Autowired
    private AuthRoleService authRoleService;

    @Autowired
    private AuthResourceService authResourceService;

    @Autowired
    private ComFaceRecService comFaceRecService;

    @Autowired
    private SysLoginHistService sysLoginHistService;

    private static Logger log = LoggerFactory.getLogger(PrivilegeVueServiceImpl.class);

    @Override
    public AuthUser doMobileLogin(String account, String password, String validateCode) {
        // Mobile login always passes true, so the captcha is never checked on this path.
        return innDoLogin(account, password, validateCode, true);
    }

    @Override
    public AuthUser doLogin(String account, String password, String validateCode, boolean skipValidateCode) {
        return innDoLogin(account, password, validateCode, skipValidateCode);
    }

    /**
     * 登录调用的共用代码
     * @param account
     * @param password
     * @param validateCode
     * @param skipValidateCode 是否需要跳过验证码验证
     * @return
     */
    private AuthUser innDoLogin(String account, String password, String validateCode, boolean skipValidateCode) {
        if (!skipValidateCode) {
            // Appending "" turns a missing session attribute into the text "null" instead of
            // throwing; the match ignores case, so "aB3" and "AB3" agree.
            String vc = SecurityUtils.getSubject().getSession().getAttribute("randomCod") + "";
            if (!vc.equalsIgnoreCase(validateCode)) {
                throw new HdRunTimeException(LoginResult.getInstance("wrongValidateCode").getMessage());
            }
        }
        // The account is looked up before the Shiro login so an unknown account gets its own
        // message, and the token then carries the stored account spelling.
        AuthUser user = authUserService.findByAccount(account);
        if (user == null) {
            throw new HdRunTimeException(LoginResult.getInstance("unknowUser").getMessage());
        }
        UsernamePasswordToken token = new UsernamePasswordToken(user.getAccount(), password);
        try {
            Subject subject = SecurityUtils.getSubject();
            // Shiro hands the token to the configured realm, and any exception it raises is
            // reported as a wrong password.
            subject.login(token);
        } catch (Exception e) {
            log.error(e.getMessage());
            // lockUser either writes a failed login-history row or, for a user already flagged
            // locked, throws the locked-account message, which then replaces the wrong-password
            // message.
            lockUser(user);
            throw new HdRunTimeException(LoginResult.getInstance("wrongPassword").getMessage());
        }

        // 1 账号失效, 2 锁定, 3 停用, 4 密码到期：拒绝登录；5 下次须改密码：可登录
        int state = validateUser(user);
        // Codes 1 to 4 index the message-key array with state - 1; for example, state 3 picks
        // "accountStopped". The subject is logged out first so a rejected user keeps no
        // authenticated session, while states 0 and 5 fall through and log in.
        if (state >= 1 && state <= 4) {
            SecurityUtils.getSubject().logout();
            throw new HdRunTimeException(LoginResult.getInstance(new String[] {"accountExpired", "accountLocked", "accountStopped", "passwordExpired"}[state - 1]).getMessage());
        }

        // init runs only after the state check, so roles, token and cache reset are built only for
        // an accepted user.
        init(user);

        // 存一份到线程中，方便以后使用
        HdUtils.setCurUser(user);
        // 登记登录日志
        sysLoginHistService.login();
        return user;
    }

    private void lockUser(AuthUser user) {
        // A lock flag of "1" rejects at once and writes no history row.
        if ("1".equals(user.getLockId())) {
            throw new HdRunTimeException(LoginResult.getInstance("accountLocked").getMessage());
        }
        // 登记失败的登录记录
        SysLoginHist sysLoginHist = new SysLoginHist();
        sysLoginHist.setId(HdUtils.genUuid());
        sysLoginHist.setUserId(user.getUserId());
        sysLoginHist.setUserNam(user.getName());
        sysLoginHist.setLoginTim(HdUtils.getDateTime());
        sysLoginHist.setTerminal(sysLoginHistService.getTerminal());
        sysLoginHist.setInoutId("1");
        sysLoginHist.setSuccessId("-1");
        // The request must carry a User-Agent header; without it getHeader returns null and
        // toLowerCase throws.
        sysLoginHist.setBrowser(ServletUtil.getRequest().getHeader("User-Agent").toLowerCase());
        JpaUtils.save(sysLoginHist);
    }

    private void unLockUser(AuthUser user) {
        SecurityUtils.getSubject().getSession().setAttribute("logErrorTimes" + user.getAccount(), null);
    }

    private void setUserAvatar(AuthUser user) {
        String jpql = "select a from ComFileUpload a where a.entityName='avatar' and a.entityId = :entityId";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("entityId", user.getUserId());
        List<ComFileUpload> list = JpaUtils.findAll(jpql, paramLs);
        // Only the first matching upload is used as the avatar; with no match the avatar is left
        // as it was.
        if (list.size() > 0) {
            user.setAvatar("webresources/login/com/comfileupload/download?uploadId=" + list.get(0).getUploadId());
        }
    }

    /**
     * 用户校验
     * @param user
     * @return
     */
    private int validateUser(AuthUser user) {
        // One timestamp serves all checks, and the checks run in a fixed order so the first match
        // wins: an expired account that is also locked returns 1.
        Date currentDate = new Date();
        // 用户账号失效时间已经过了
        Date accountPassDate = user.getAccountPassDate();
        if (accountPassDate != null && accountPassDate.before(currentDate)) {
            return 1;
        }
        // 账号锁定
        if ("1".equals(user.getLockId())) {
            return 2;
        }
        // 账号停用
        if ("1".equals(user.getStopId())) {
            return 3;
        }
        // 密码到期了
        if ("1".equals(user.getPwNeverPassId())) {
            // 密码永不过期
        } else if (user.getPwValidDays() == null) {
            // 不受密码过期影响
        } else {
            // 密码有效天数
            int days = user.getPwValidDays().shortValue();
            // 上一次密码修改时间
            Date pwModifyDate = user.getPwModifyTim();
            // Integer division truncates to whole days: 30.9 days since the last change gives 30,
            // which with pwValidDays 30 is not over the limit, while 31 returns 4. pwModifyTim
            // must be set whenever pwValidDays is set.
            int passDays = (int) ((currentDate.getTime() - pwModifyDate.getTime()) / (1000 * 60 * 60 * 24));
            if (passDays > days) {
                return 4;
            }
        }
        // Code 5 is reached only when no rejecting state applied, and the caller lets it log in.
        if ("1".equals(user.getNextChgId())) {
            return 5;
        }
        return 0;
    }

    /**
     * 使用token登录
     * @param tokenId
     * @return
     */
    @Override
    public AuthUser loginByToken(String tokenId) {
        // The decoded token's first element is used as the user id and its second must equal the
        // stored password, matching how init builds the token.
        String[] tokenArr = HdTokenUtils.getInfo(tokenId);
        if (tokenArr == null) {
            throw new HdRunTimeException("会话不存在或已超时，请重新登录");
        }
        try {
            AuthUser user = null;
            user = authUserService.find(tokenArr[0]);
            if (!user.getPassword().equals(tokenArr[1])) {
                throw new HdRunTimeException("账号或密码错误");
            }
            init(user);

            // 存一份到线程中，方便以后使用
            HdUtils.setCurUser(user);
            // 登记登录日志
            sysLoginHistService.login();

            return user;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new HdRunTimeException("账号或密码错误");

        }
    }

    @Override
    public AuthUser init(AuthUser user){
        // 角色
        user.setRoleIdLs(authRoleService.findRoleIdByUserId(user.getUserId()));
        // 管理员
        user.setAdmin(authRoleService.isAdmin(user.getUserId()));
        // The token embeds the current password, so a token issued before a password change no
        // longer matches in loginByToken.
        user.setToken(HdTokenUtils.generateToken(user.getUserId(), user.getPassword()));
        initHidBtn(user.getRoleIdLs(), user);
        user.setIp(ServletUtil.getIpAddr());
        HttpServletRequest request = ServletUtil.getRequest();
        String userAgent = request.getHeader("User-Agent").toLowerCase();
        user.setBrowser(userAgent);
        // 清除权限缓存
        HdRealm myShiroRealm = (HdRealm) ((RealmSecurityManager) SecurityUtils.getSecurityManager()).getRealms().iterator().next();
        myShiroRealm.clearCachedAuthorizationInfo(SecurityUtils.getSubject().getPrincipals());
        return user;
    }

    /**
     * 初始化隐藏的按钮
     * @param roleIdLs
     * @param user
     */
    private void initHidBtn(List<String> roleIdLs, AuthUser user) {
        if (user.isAdmin()) {
        }

        // With no roles the hidden-button list is left unset.
        if(roleIdLs.size() == 0){
            return ;
        }

        user.setHidBtnLs(authResourceService.noShowBtn(roleIdLs));
    }

    @Override
    public String getMenuPathFromText(String text) {
        String result = "";
        // The candidate menu list comes from the HTTP session attribute "MENU_3_LEVEL", and
        // VocCompare returns the best-scoring entry for the text.
        List<VocWordSigleBean> beanLs = (List<VocWordSigleBean>) HdUtils.getHttpSession().getAttribute("MENU_3_LEVEL");

        VocWordSigleBean sc = new VocCompare(beanLs).search(text);
        log.info("语音对应的文字:" + text + ",得分" + sc.getScore() + "识别出的菜单:" + sc.getWord());
        // A score above 100 counts as no match and yields an empty string; otherwise the matched
        // entry's menu id is returned.
        if (sc.getScore() > 100) {
            return "";
        }
        return sc.getMenuId();
    }

    @Override
    public HdMessageCode loginByFace(String account, String faceBase64) {
        HdMessageCode msg = comFaceRecService.checkUser(account, faceBase64);
        // Any code other than "1" is returned to the caller unchanged. On success the user is
        // initialised as in password login and attached as the message data, but no login-history
        // row is written on this path.
        if (!"1".equals(msg.getCode())) {
            return msg;
        }
        // 登录成功，跟密码登录使用同样的操作。
        AuthUser user = authUserService.findByAccount(account);
        // 初始化信息
        init(user);
        // 存一份到线程中，方便以后使用
        HdUtils.setCurUser(user);

        msg.setData(user);
        return msg;
    }

    @Override
    @Transactional
    public HdMessageCode saveone(AuthPrivilege authPrivilege) {
        // A blank id means a new record that gets a fresh UUID and is inserted; otherwise the
        // record is updated in place.
        if (HdUtils.strIsNull(authPrivilege.getPrivilegeId())) {
            authPrivilege.setPrivilegeId(HdUtils.genUuid());
            JpaUtils.save(authPrivilege);
        } else {
            JpaUtils.update(authPrivilege);
        }
        return HdUtils.genMsg(authPrivilege);
    }

    @Override
    @Transactional
    public HdMessageCode saveAll(List<AuthPrivilege> authPrivilegeLs) {
        // Each saveone call runs inside this method's transaction, so a runtime exception on any
        // element rolls back the whole batch.
        for (AuthPrivilege authPrivilege : authPrivilegeLs) {
            saveone(authPrivilege);
        }
        return HdUtils.genMsg(authPrivilegeLs);
    }

}
