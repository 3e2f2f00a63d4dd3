/*
 * Service contract for mobile release records: paged listing through HdQuery, lookup by id,
 * newest-version lookup, insert-or-update returning a status message, and deletion by id or in
 * bulk.
 */
package net.torlevo.tech.mobile.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.mobile.entity.AuthMobileUpdate;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface AuthMobileUpdateService {

    public HdGrid find(HdQuery hdQuery);
    public AuthMobileUpdate findone(String updateId);
    public AuthMobileUpdate findLast();
    public HdMessageCode saveone(AuthMobileUpdate authmobileupdate);
    public void removeAll(List<AuthMobileUpdate> authmobileupdateLs);
    public void remove(String updateId);
}
