/*
 * Declares the process-instance queries: instances by model key or by starter, the task steps of
 * one instance, and writing an instance's diagram straight into an HTTP response.
 */
package net.torlevo.tech.flowable.service;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.flowable.entity.HistoryInstanceVO;
import net.torlevo.tech.flowable.entity.TaskInstanceVO;

public interface HdInstanceService {

    List<HistoryInstanceVO> queryAllProgressInstanceByModelKey(String key);

    List<TaskInstanceVO> queryTasksByInstanceId(String instanceId);

    void genProcessDiagram(HttpServletResponse httpServletResponse, String processId);

    /**
     * 我发起的流程
     */
    List<HistoryInstanceVO> queryAllProgressInstanceByStartUserId(String startUserId);
}
