package net.torlevo.tech.dao;

import net.torlevo.tech.privilege.entity.AuthUser;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 用户实体的数据访问接口
 */
public interface UserJpa extends JpaRepository<AuthUser, String> {

}
