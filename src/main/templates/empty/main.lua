require "import"
import "android.widget.*"

-- 页面的 Lua 代码：activity 是当前页面，content 是页面的内容区
