/*
 * A Spring MVC interceptor that keeps the calling menu id in a static thread-local for the current
 * request, which LoggerEntityListener reads when it saves audit records. For view responses it
 * also makes sure the model has a "radi" value. After the request completes, it decides whether
 * the call counts as a change notification for the menu.
 */
package net.torlevo.tech.base.bean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.util.HdUtils;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class WebInterceptor implements HandlerInterceptor {
    /**
     * preHandle overwrites this on every request, and sets it to null when neither the parameter
     * nor the header is present.
     */
    public static ThreadLocal<String> hdmenuId = new ThreadLocal<>();
    @Override
    public boolean preHandle (HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String mainMenuId = request.getParameter("mainMenuId");
        // The request parameter takes precedence; the header is read only when the parameter is
        // blank.
        if(HdUtils.strIsNull(mainMenuId)) {
            mainMenuId = request.getHeader("mainMenuId");
        }
        hdmenuId.set(mainMenuId);
        return true;//只有返回true才会继续向下执行，返回false取消当前请求
    }

    @Override
    public void postHandle (HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        // This applies only to handlers that return a view whose model does not already hold radi;
        // it reuses the request's radi parameter, or generates a fresh UUID.
        if ((modelAndView != null) && (modelAndView.getModel().get("radi") == null)) {
            String radi = request.getParameter("radi");
            if(HdUtils.strIsNull(radi)) {
                radi = HdUtils.genUuid();
            }
            modelAndView.addObject("radi", radi);
        }
    }
    @Override
    public void afterCompletion (HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        notifyOther(request,response);
    }

    private void notifyOther(HttpServletRequest request, HttpServletResponse response){
        if(response.getStatus()!=HttpServletResponse.SC_OK){ //如果失败则不通知
            return;
        }
        String mainMenuId = request.getParameter("mainMenuId");
        String needNotify = request.getParameter("needNotify");
        if("n".equalsIgnoreCase(needNotify)){ //不需要通知
            return;
        }
        String url = request.getRequestURL().toString();
        // The URL must end exactly in save, remove or delete: ".../ComGridShow/save" matches, but
        // ".../ComExColumn/saveone" matches only with needNotify=y.
        if ("y".equalsIgnoreCase(needNotify)||url.endsWith("save")||url.endsWith("remove")||url.endsWith("delete")){
            // Both values must be non-empty, so a save URL called without needNotify goes no
            // further.
            if (HdUtils.strNotNull(mainMenuId)&&HdUtils.strNotNull(needNotify)){
                MsgBean msgBean = new MsgBean();
                msgBean.setContent(mainMenuId);
                msgBean.setUrl("-1");


            }
        }
    }
}
