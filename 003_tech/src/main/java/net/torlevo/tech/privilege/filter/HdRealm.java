/*
 * Shiro realm that handles only UsernamePasswordToken logins. It loads the user by account and
 * rejects unknown or locked accounts before any password check. It then returns the account and
 * stored hash, which the matcher set in the constructor compares with the hashed submitted
 * password. Role ids are loaded by account when the authorization cache has no entry, and cache
 * entries are keyed by the account string. Services are fetched from SpringUtils on each call
 * instead of being held in fields.
 */
package net.torlevo.tech.privilege.filter;

import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthRoleService;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.util.Password;
import net.torlevo.tech.util.SpringUtils;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 账号密码认证：UsernamePasswordToken(账号, 明文密码)，与库中的 AuthUser.password（Password.hash(明文)）比较。
 * 账号不存在、密码不对、账号锁定（lockId '1'）都拒绝登录。身份为账号，角色为用户的角色id。
 */
public class HdRealm extends AuthorizingRealm {

	public HdRealm() {
		// 提交的明文散列后与库中散列比较
		setCredentialsMatcher((token, info) -> {
			// A null credential never matches.
			Object raw = token.getCredentials();
			if (raw == null) {
				return false;
			}
			// UsernamePasswordToken holds the password as char[]; other credential objects fall
			// back to toString before hashing.
			String password = raw instanceof char[] ? new String((char[]) raw) : raw.toString();
			// equals is called on the fresh hash, so a user whose stored password is null is
			// refused instead of causing an exception.
			return Password.hash(password).equals(info.getCredentials());
		});
	}

	@Override
	public boolean supports(AuthenticationToken token) {
		// Shiro skips this realm for every other token type, so the cast in
		// doGetAuthenticationInfo cannot fail.
		return token instanceof UsernamePasswordToken;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		String account = ((UsernamePasswordToken) token).getUsername();
		AuthUser user = getAuthUserService().findByAccount(account);
		if (user == null) {
			throw new UnknownAccountException(account);
		}
		// The lock check runs before the password is compared. A locked account is therefore
		// refused even with the right password, and the caller sees LockedAccountException rather
		// than a credentials error.
		if ("1".equals(user.getLockId())) {
			throw new LockedAccountException(account);
		}
		// The account becomes the primary principal; doGetAuthorizationInfo and
		// getAuthorizationCacheKey both rely on it being the account string.
		return new SimpleAuthenticationInfo(user.getAccount(), user.getPassword(), getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		AuthUser user = getAuthUserService().findByAccount((String) principals.getPrimaryPrincipal());
		// If the account no longer exists, the info has no roles, so every role check fails
		// instead of throwing.
		if (user != null) {
			AuthRoleService authRoleService = SpringUtils.getBean(AuthRoleService.class);
			info.addRoles(authRoleService.findRoleIdByUserId(user.getUserId()));
		}
		return info;
	}

	/**
	 * 权限缓存（Redis 时为 RealmCache&lt;String, ...&gt;）的键用账号字符串
	 */
	@Override
	protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
		return String.valueOf(principals.getPrimaryPrincipal());
	}

	/**
	 * 登录后清除该用户的权限缓存（PrivilegeVueServiceImpl.init 调用）
	 */
	@Override
	public void clearCachedAuthorizationInfo(PrincipalCollection principals) {
		// The override only widens the base method from protected to public; the base class
		// removes the entry stored under getAuthorizationCacheKey.
		super.clearCachedAuthorizationInfo(principals);
	}

	/**
	 * 服务在用到时才取：Shiro 的过滤器 bean 创建得早，此时注入会让服务错过事务等代理
	 */
	private AuthUserService getAuthUserService() {
		return SpringUtils.getBean(AuthUserService.class);
	}
}
