require "import"
import "android.widget.*"

-- 示例页面：activity 是当前页面，content 是页面的内容区
local text = TextView(activity)
text.setText("欢迎使用 Lua IDE 示例项目")
text.setTextSize(18)
content.addView(text)

function onMenuItemClick(title)
  text.setText(title)
end
