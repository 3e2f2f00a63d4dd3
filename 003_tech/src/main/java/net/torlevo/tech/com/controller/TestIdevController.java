/*
 * Exposes one test endpoint that passes a posted HdQuery to TestIdevService.testFindBySql.
 */
package net.torlevo.tech.com.controller;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.service.TestIdevService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 测试控制器
 */
@Controller
@RequestMapping(value="test")
public class TestIdevController {

    @Autowired
    private TestIdevService testIdevService;

    /**
     * 按SQL查询测试
     */
    @ResponseBody
    @RequestMapping(value = "testBysql")
    public void testBysql(@RequestBody HdQuery hdQuery) {
        testIdevService.testFindBySql(hdQuery);
    }

}
