/*
 * Holds the names shared by the RabbitMQ publisher and listener: the topic exchange, the
 * queue-name prefix and the match-all routing key.
 */
package net.torlevo.tech.rabbit;

public class RabbitKey {
    public class Exchange {
        public final static String IDEV_MSG = "IDEV_MSG";//topic模式的Exchange  ：消息
    }

    public class Queue {
        public final static String IDEV_MSG_QUEUE = "IDEV_MSG_QUEUE"; // 主动发送通知 用户队列匹配字符串，以其为前缀的queue都会接受到消息
    }

    public class RouteKey {
        public final static String ALL = "#";//主动发送通知 推送所有终端使用

    }
}
