// 离线页面共用的函数：PinUtils 生成的 HTML 会调用这些函数
function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}
function show(id, html) {
    document.getElementById(id).innerHTML = html;
}
function mredirect(url) {
    location.href = url;
}
// 通知传来的是记录 id（数字）：打开该记录的详情，显示审批内容
function MoHref(url) {
    location.href = typeof url === 'number' ? 'Detail.html?mid=' + url : url;
}
function MoListHref(url) {
    location.href = url;
}
// 切换列表的模块
function changeShow(item) {
    location.href = 'DataList.html?mtab=' + item.getAttribute('value');
}
// 打开列表中的一条记录
function skip(id) {
    location.href = 'Detail.html?mfs=' + param('mtab') + '&mid=' + id;
}
