/*
 * Returns a new empty list for any input, including null.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.privilege.service.AuthResourceService;

import org.springframework.stereotype.Component;

/**
 * 本程序不保存按钮权限，任何角色都不隐藏按钮。
 */
@Component
public class AuthResourceServiceImpl implements AuthResourceService {

    @Override
    public List<String> noShowBtn(List<String> roleIdLs) {
        return new ArrayList<>();
    }
}
